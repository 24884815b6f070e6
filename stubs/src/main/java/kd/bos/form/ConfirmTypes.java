// Stand-in for the platform's confirm box style enum (display only).
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save
}
