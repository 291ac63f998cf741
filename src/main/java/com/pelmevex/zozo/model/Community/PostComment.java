/*
 * Plain data holder for a comment on a post. content defaults to "", while name and avatar start
 * null.
 */
package com.pelmevex.zozo.model.Community;

public class PostComment
{

	public long cid;
	public long globalkey;
	public String name;
	public String avatar;
	public long tid;
	public String content = "";
	public long pid;
	public long tpub;

}
