package com.synetec.heroes.fb;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.widget.LikeView;

/**
 * Shows Facebook's like button for the page given in the extra "url".
 */
public class FacebookLikeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LikeView likeView = new LikeView(this);
        likeView.setObjectIdAndType(getIntent().getStringExtra("url"), LikeView.ObjectType.PAGE);
        setContentView(likeView);
    }
}
