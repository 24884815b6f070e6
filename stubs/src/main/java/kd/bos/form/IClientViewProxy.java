// Stand-in for the platform's client view proxy: calls a method of a control on the client (recorded).
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String controlKey, String methodName, Object... args);
}
