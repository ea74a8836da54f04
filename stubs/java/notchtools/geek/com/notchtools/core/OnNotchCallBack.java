// Stand-in for notchtools.geek.com.notchtools.core.OnNotchCallBack (NotchTools library).
package notchtools.geek.com.notchtools.core;

public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
