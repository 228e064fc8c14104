/*
 * Shows a fixed FAQ page. initView renders the HTML string into a text view with Html.fromHtml and
 * wires the back icon to close the screen. loadData does nothing, since the content is built into
 * the class and needs no fetching or later update.
 */
package com.valsanor.net;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsanor.net.base.BaseActivity;

public class FAQActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView tvContent;

    /**
     * Questions are wrapped in bold tags and breaks come only from the br tags: Html.fromHtml
     * treats the embedded \n characters and the leading spaces as ordinary HTML whitespace and
     * collapses them. To add an entry, follow the same pattern of a bold question, a br, then the
     * answer.
     */
    String faqContent = "<b>1. What is AquariumTV</b><br/>\n" +
            "    Answer: AquariumTV is an Android application allow you to watch movies and tv shows online. Therefore, AquariumTV works on Android phone, Android TV, Amazon Fire TV, Firestick, etc.\n" +
            "        <br/><br/>\n" +
            "    <br/><b>2. How can i request new feature or report problem</b><br/>\n" +
            "    Answer: You can contact AquariumTV via email support@mail.example or fanpage Facebook: https://www.facebook.com/examplepage\n" +
            "    <br><br/>\n" +
            "    <br/><b>3. Got no link?</b><br/>\n" +
            "    Answer: First, please exit app and re-open then try to get link again. If still no link available, you should use VPN app to change your IP\n" +
            "<br/><br/>\n" +
            "    <br/><br/><b>4. What’s Real-Debrid account?</b><br/>\n" +
            "    Answer: Normally, video hosting sites compress movie. With Real-Debrid account, you can watch Bluray movie at full quality. It only cost 4 Euro/month or 9 Euro/3 months\n" +
            "<br/><br/>\n" +
            "    <br/><b>5. What’s Trakt account and what I can do with this?</b><br/>\n" +
            "    Answer: The Trakt account is used to login to Trakt.TV. Trakt.TV is a service that keeps track of the movies and TV shows you watch, connecting you with recommendations based on your history and aiding you in discovering content highly-rated by the community\n" +
            "<br/><br/>\n" +
            "    <br/><b>6. Can i cast AquariumTV to my TV</b><br/>\n" +
            "    Answer: You can cast AquariumTV to TV via Chomecast. Make sure your phone and your chromecast are connect to the same wifi.\n" +
            "<br/><br/>\n" +
            "    Note: Sometime the link not allow to cast.\n" +
            "<br/><br/>\n" +
            "    <br/><b>7. Can I install it on my LG or Samsung devices?</b><br/>\n" +
            "    Answer: No, App only supports devices using Android Operating System. You can buy a Amazon Firestick or Android TV for your smart TV in order to run AquariumTV\n" +
            "<br/><br/>\n" +
            "    <br/><b>8. Can I watch movie/tv shows with subtitle?</b><br/>\n" +
            "    Answer: Yes, you can use “play with subtitle” or “cast with subtitle” if you want to cast to tv.";

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initView() {
        imgBack = findViewById(R.id.imgBack);
        tvContent = findViewById(R.id.tvContent);
        imgBack.setOnClickListener(v -> finish());
        // The one-argument Html.fromHtml turns the tags into styled text, so the view shows bold
        // questions and line breaks rather than the raw markup.
        tvContent.setText(Html.fromHtml(faqContent));
    }

    @Override
    public void loadData() {

    }
}
