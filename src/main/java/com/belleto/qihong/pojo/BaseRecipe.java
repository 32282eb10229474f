/*
 * Gson-mapped article summary with author, title, date, favorite rate, picture, id and URL, all
 * kept as strings just as they arrive.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class BaseRecipe extends BaseModel {

	@SerializedName("AuthorName")
	public String authorName;// 作者名称
	@SerializedName("ArticleTitle")
	public String articleTitle;// 文章标题
	@SerializedName("ArticleDate")
	public String articleDate;// 文章日期
	@SerializedName("Favorite")
	public String favorite;// 点赞率
	@SerializedName("ArticlePic")
	public String articlePic;// 文章图片
	@SerializedName("ArticleID")
	public String articleID;// 文章id
	@SerializedName("ArticleURL")
	public String articleURL;// 文章地址
}
