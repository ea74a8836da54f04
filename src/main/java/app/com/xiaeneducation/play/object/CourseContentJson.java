/*
 * Turns a JSON array of activity entries into typed Activitie subclasses found by reflection, then
 * drops presentations that carry no media. setActivities is the only place activitieArr is filled,
 * so getActivitieArr returns null until a parse yields at least one activity.
 */
package app.com.xiaeneducation.play.object;

import app.com.xiaeneducation.XiaEn.object.ResultJson;

import com.quanozo.util.ClassUtil;
import com.quanozo.util.HJsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseContentJson extends ResultJson {
    private Activitie[] activitieArr;
    private String activities;

    public Activitie[] getActivitieArr() {
        return activitieArr;
    }

    public void setActivities(String activities) {
        try {
            JSONArray jsonArray = new JSONArray(activities);
            List<Activitie> list = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as text and reparsed, so the array may hold objects or
                // JSON-encoded strings.
                String str = jsonArray.getString(i);
                JSONObject obj = new JSONObject(str);
                // The type with spaces removed must name a class in this package, e.g. "Multiple
                // Choice" loads MultipleChoice; an unknown type is logged and skipped while the
                // rest of the array is still parsed.
                String className = "app.com.xiaeneducation.play.object." + obj.getString("type").replace(" ", "");
                Class c = null;
                try {
                    c = Class.forName(className);
                    list.add((Activitie) HJsonHelper.parseObject(obj, c));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // An empty result leaves activitieArr at its earlier value.
            if (list.size() > 0) {
                List<Activitie> removeList = new ArrayList();
                for (Activitie a : list) {
                    if (ClassUtil.isKind(a, Presentation.class)) {
                        Presentation p = (Presentation) a;
                        if (p.getImage() == null && p.getVideo() == null) {
                            removeList.add(a);
                        }
                    }
                }
                // Removal happens after iteration because removing inside the for-each loop would
                // throw a concurrent modification error.
                list.removeAll(removeList);
                activitieArr = list.toArray(new Activitie[list.size()]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
