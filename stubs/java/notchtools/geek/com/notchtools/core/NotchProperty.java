// Stand-in for notchtools.geek.com.notchtools.core.NotchProperty (NotchTools library): the notch's height.
package notchtools.geek.com.notchtools.core;

public class NotchProperty {
    private final int marginTop;

    public NotchProperty(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginTop() {
        return marginTop;
    }
}
