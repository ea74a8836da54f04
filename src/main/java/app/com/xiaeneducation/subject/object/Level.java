/*
 * Level is an empty class with no fields or methods.
 */
package app.com.xiaeneducation.subject.object;

public class Level
{
}
