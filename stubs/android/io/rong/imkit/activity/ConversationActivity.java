package io.rong.imkit.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.view.ActionBar;

/**
 * Stand-in for the RongCloud IM kit's conversation screen, opened by a VIEW intent on
 * rong://PACKAGE/conversation/TYPE?targetId=..&title=..: the title bar and a ConversationFragment.
 */
public class ConversationActivity extends FragmentActivity {
	// A fixed id, so a restored fragment finds its container again.
	private static final int CONTAINER_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ActionBar actionBar = new ActionBar(this);
		actionBar.getTitleTextView().setText(getIntent().getData().getQueryParameter("title"));
		actionBar.setOnBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(actionBar);
		FrameLayout content = new FrameLayout(this);
		content.setId(CONTAINER_ID);
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, new ConversationFragment()).commit();
		}
	}
}
