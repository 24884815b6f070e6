// Stand-in for the platform's hyperlink click listener of lists and reports.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
