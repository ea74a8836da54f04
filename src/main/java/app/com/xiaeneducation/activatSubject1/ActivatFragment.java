/*
 * Base of the course-activation screens. loadData copies the book, activation code, course-line
 * reply and activation request out of the fragment arguments into shared protected fields.
 * loadView then binds the common header (panel title, cover image, course name, confirm button)
 * from those fields. Subclasses supply the panel title and the confirm action, and they pass the
 * same objects forward when they push the next step.
 */
package app.com.xiaeneducation.activatSubject1;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.activatSubject1.Object.ActivateQuest;
import app.com.xiaeneducation.activatSubject1.Object.CourseLineJson;
import app.com.xiaeneducation.subject.Book;

import com.bumptech.glide.Glide;
import com.quanozo.navfragment.HNavFragment;

abstract public class ActivatFragment extends HNavFragment {
    protected Book book;     //从上个页面传递来的课程对象
    protected String code;
    protected TextView tvPanelTitle;
    protected ImageView imageHead;
    protected TextView tvTitle;
    protected Button butSure;

    protected ActivateQuest activateQuest;
    protected CourseLineJson courseLineJson;  //传递过来的课程路线对象
    @Override
    protected void loadView(View v) {
        setTitle("激活课程");
        tvPanelTitle = v.findViewById(R.id.tvPanelTitle);
        imageHead = v.findViewById(R.id.imageHead);
        tvTitle = v.findViewById(R.id.tvTitle);
        butSure = v.findViewById(R.id.butSure);
        butSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doButSuer();
            }
        });
        if (tvPanelTitle!=null)
            tvPanelTitle.setText(getPanelTitle());
        // book must already be set from the "book" argument, so loadData has to run before this;
        // without a book this line throws.
        tvTitle.setText(book.getName());
        // The cover is loaded only when a course-line reply with an image URL was passed in; the
        // act_cover drawable shows while it loads.
        if ( courseLineJson!=null && courseLineJson.getCourse().getImgUrl()!=null  ){
            Glide.with(getContext()).load(Uri.parse(courseLineJson.getCourse().getImgUrl())).
                    placeholder(R.drawable.act_cover).into(imageHead);
        }
    }

    /**
     * Text for tvPanelTitle, applied only when the layout contains that view.
     */
    abstract protected String getPanelTitle();

    @Override
    public Toolbar getToolbar(View v) {
        return getDefaultToolbar(v,R.id.mTitle,R.drawable.back_w);
    }

    /**
     * Runs from the confirm button's click listener that loadView registers.
     */
    protected abstract void doButSuer();

    @Override
    public void loadData(@Nullable Bundle SavedInstanceState){
        Bundle bundle = getArguments();
        // Each key is optional; an absent key leaves its field unchanged, which is null for a
        // fresh fragment.
        if ( bundle.containsKey("book") ){
            book = (Book) bundle.getSerializable("book");
        }
        if ( bundle.containsKey("courseLineJson") ){
            this.courseLineJson = (CourseLineJson) bundle.getSerializable("courseLineJson");
        }
        if ( bundle.containsKey("code") ){
            this.code = bundle.getString("code");
        }
        if ( bundle.containsKey("activateQuest") ){
            this.activateQuest = (ActivateQuest) bundle.getSerializable("activateQuest");
        }
    }
}
