/*
 * Shows one news item from the local offline database. The "idAndRefJob" extra is parsed as JSON.
 * Its id selects the item's topic, body, source and site, and its refId selects the item's images,
 * which are Base64 text decoded into the one image view. Any failure along the way, from a missing
 * extra to bad JSON or bad encoding, is caught once and printed, and the views not yet filled stay
 * as the layout left them.
 */
package com.valdetra.cardAfrik;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * One saved or notified news item: the extra "idAndRefJob" is {"id":..,"refId":..}, the news row id
 * and the refId of its images.
 */
public class NewsDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        TextView topicView = (TextView) findViewById(R.id.newsDetailTopicId);
        TextView bodyView = (TextView) findViewById(R.id.newsDetailBodyId);
        TextView sourceView = (TextView) findViewById(R.id.newsDetailSourceId);
        TextView siteView = (TextView) findViewById(R.id.newsDetailSiteId);
        ImageView imageView = (ImageView) findViewById(R.id.newsDetailImageId);
        try {
            JSONObject idAndRef = new JSONObject(getIntent().getStringExtra("idAndRefJob"));
            offlineDbManager dbm = new offlineDbManager(this, null, null, 1);

            // topic and body are stored URL-encoded, as the boards' news dialog reads them
            JSONObject news = new JSONObject(dbm.selectNewsBodyWhereId(idAndRef.getString("id")));
            topicView.setText(URLDecoder.decode(news.getString("topic"), "UTF-8"));
            bodyView.setText(URLDecoder.decode(news.getString("body"), "UTF-8"));
            sourceView.setText(news.getString("source"));
            siteView.setText(news.getString("site"));

            // Each decoded image replaces the previous bitmap in the same view, so when there are
            // several images only the last one stays shown.
            List img = dbm.newsImage(idAndRef.getString("refId"));
            for (Object aImg : img) {
                // If the decoded bytes are not an image, decodeByteArray returns null and the view
                // is cleared rather than an exception being thrown.
                byte[] encodeByte = Base64.decode(aImg.toString(), Base64.DEFAULT);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length));
            }
        } catch (Exception e) {
            System.out.println("NewsDetail " + e);
        }
    }
}
