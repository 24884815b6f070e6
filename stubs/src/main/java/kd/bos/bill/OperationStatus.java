// Stand-in for the platform's page status enum: the mode an opened form starts in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
