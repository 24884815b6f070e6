// Stand-in for the platform's message box button set enum.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo
}
