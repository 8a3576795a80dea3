/*
 * Builds an about screen with the AboutPage library. It shows a fixed group of developer, rating,
 * donor and feedback entries, then an optional group listing the app's other apps. A toolbar
 * serves as the action bar, and its up arrow goes back.
 */
package com.symezo.app.shoppinglist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.pritavio.aboutpage.AboutItem;
import io.github.pritavio.aboutpage.AboutPage;
import io.github.pritavio.aboutpage.MyAppInfos;

import java.util.List;

public class MoreAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AboutPage page = new AboutPage(this);

        page.addGroup("更多")
                .addDeveloper("开发者")
                .addRate("评分鼓励")
                .addDonateUsers("赞助者")
                .addEmail("意见反馈", "feedback@app.example");

        List<AboutItem> list = MyAppInfos.getInstance(this).getApps();
        // The heading for other apps is added only when at least one app is returned, so an empty
        // result leaves no bare group title.
        if(list.size() > 0) {
            page.addGroup("我的其他应用");
        }

        for (AboutItem item : list) {
            page.addItem(item);
        }

        // Inflated with no parent and handed to the page, then made the support action bar so the
        // up arrow enabled below shows on it.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this)
                .inflate(R.layout.tool_bar, null, false);
        page.setToolbar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View view = page.build();
        view.setBackgroundResource(R.color.colorPrimary);
        setContentView(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves exactly like the back key.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
