// Stand-in for the platform's multi-language text: holds one text.
package kd.bos.dataentity.entity;

public class LocaleString {

    private String text;

    public LocaleString() {
    }

    public LocaleString(String text) {
        this.text = text;
    }

    public void setLocaleValue_zh_CN(String text) {
        this.text = text;
    }

    public String getLocaleValue() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
