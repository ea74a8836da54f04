/*
 * Holds the main screen's response: a status, a subject list and recommended books. parseObject
 * reads only the status key from the JSON text, so subjects and recommend are filled through their
 * setters.
 */
package app.com.xiaeneducation.subject.object;

import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.subject.Book;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMainJson extends ResultJson
{
    public boolean isSucces()
    {
        // Comparing from the literal makes a null status return false instead of throwing.
        return "success".equals(status);
    }

    private Subject[] subjects;
    private Book[] recommend;
    
    public Subject[] getSubjects()
    {
        return subjects;
    }

    public void setSubjects(Subject[] subjects)
    {
        this.subjects = subjects;
    }

    public Book[] getRecommend()
    {
        return recommend;
    }

    public void setRecommend(Book[] recommend)
    {
        this.recommend = recommend;
    }


    public void parseObject(String jsonData) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(jsonData);
        if(jsonObject.has("status"))setStatus(jsonObject.getString("status"));
    }

}
