// Stand-in for the platform's channel of actions to the client.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
