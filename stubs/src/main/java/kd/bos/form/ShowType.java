// Stand-in for the platform's show type enum: how an opened form is placed.
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, MainNewTabPage, InCurrentForm, InContainer
}
