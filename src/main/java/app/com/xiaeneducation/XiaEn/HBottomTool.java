/*
 * Declares an empty class with no fields or methods.
 */
package app.com.xiaeneducation.XiaEn;

public class HBottomTool {
}
