/*
 * Order-the-word activity that reuses WordSearch's fields and its all-true correctness rule
 * unchanged.
 */
package app.com.xiaeneducation.play.object;

public class OrderTheWord extends WordSearch {
}
