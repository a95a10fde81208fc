package io.rong.imkit.view;

import android.content.Context;
import android.widget.EditText;

/**
 * Stand-in for the RongCloud IM kit's message editor: a plain EditText.
 */
public class MentionsEditText extends EditText {

	public MentionsEditText(Context context) {
		super(context);
	}
}
