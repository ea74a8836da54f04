/*
 * Holds one subject's name, its level names and a JSON object of courses keyed by level, and turns
 * them into a book array per level. setLevels and setCourses each call parse once the other value
 * is present, so they may come in either order. Setting either one again rebuilds both maps.
 */
package app.com.xiaeneducation.subject.object;

import app.com.xiaeneducation.subject.Book;

import com.quanozo.util.JSONHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Subject
{
    private String name;
    private String [] levels;
    private String coursesString;
    public Map<String,String> bookStringMap;
    private Map<String,Book []> booksMap;

    public Map<String, Book[]> getBooksMap()
    {
        return booksMap;
    }


    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String[] getLevels()
    {
        return levels;
    }

    public void setLevels(String[] levels)
    {
        this.levels = levels;
        if(coursesString != null) parse();
    }

    public String getCourses()
    {
        return coursesString;
    }

    public void setCourses(String courses)
    {
        this.coursesString = courses;
        if(levels != null) parse();
    }

    private void parse()
    {
        try
        {
            // A missing level key or bad JSON jumps to the catch. That leaves bookStringMap partly
            // filled and booksMap at its earlier value, which is null on a first parse.
            JSONObject coursesJsonObject = new JSONObject(coursesString);
            bookStringMap = new HashMap<>();
            for (String level:levels)
            {
                bookStringMap.put(level,coursesJsonObject.getString(level));
            }
            booksMap = new HashMap<>();
            for (String level:levels)
            {
                Book[]books = JSONHelper.parseArray(bookStringMap.get(level),Book.class);
                booksMap.put(level,books);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public ArrayList<Book> getBooks(int selectLevelIndex)
    {
        // selectLevelIndex must be within levels, and parse must have succeeded, since a null
        // booksMap or book array cannot be read here.
        String level = levels[selectLevelIndex];
        Book [] books = booksMap.get(level);
        // The returned list is a new copy, so adding to it or removing from it leaves the stored
        // array unchanged.
        ArrayList<Book> bookArray =new ArrayList<>();
        bookArray.addAll(Arrays.asList(books));
        return bookArray;
    }

}
