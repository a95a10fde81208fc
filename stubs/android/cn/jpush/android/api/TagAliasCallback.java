package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush client's answer to setting the alias and tags (0 = success).
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
