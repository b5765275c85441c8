// Stand-in for the Shuzilm device-id SDK's result callback (called on a background thread).
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
