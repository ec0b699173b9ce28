/*
 * Extends Article with the full-page fields of a parsed article: caption, commentable flag,
 * author, date text, body text, Latin title, and advert image and callback URLs. The long
 * constructor converts raw string values, turning Comments and TimeStamp into ints and the
 * commentable flag into a Boolean; the remaining members are plain accessors. Parceling still goes
 * through Article's writeToParcel and CREATOR, so only the base fields cross a Parcel and the
 * receiver gets a plain Article.
 */
package com.eldavik.haveeru.article;

public class ParsedArticle extends Article {
	String ImageCaption;
    /**
     * Boxed, so it stays null after the no-arg constructor until setCommentable runs; unboxing the
     * result of getCommentable at that point throws NullPointerException.
     */
    public Boolean Commentable;
	String AuthorName;
	String DateString;
	String ArticleText;
	String ArticleTitleLatin;
	String AdvertImageUrl;
	String AdvertCallbackUrl;

	public ParsedArticle() {
	}

	/**
	 * Every value arrives as a String. Comments and TimeStamp must hold decimal integers,
	 * because Integer.valueOf throws NumberFormatException on anything else, including null.
	 */
	public ParsedArticle(String ArticleID, String Title, String ImageUrl, String ImageCaption,
						 String Coverage, String Comments, String ArticleUrl, String Commentable,
						 String ArticleTitleLatin, String AuthorName, String DateString, String TimeStamp,
						 String LastUpdatedStamp,  String ArticleText, String AdvertImageUrl, String AdvertCallbackUrl) {
		this.ArticleID = ArticleID;
		this.Title = Title;
		this.ImageUrl = ImageUrl;
		this.ImageCaption = ImageCaption;
		this.Coverage = Coverage;
		this.Comments = Integer.valueOf(Comments);
		this.ArticleUrl = ArticleUrl;
        // Only the exact string "1" makes the article commentable; "0", "true" or any other value
        // gives false, and a null argument throws NullPointerException here.
        if(Commentable.equals("1")){
            this.Commentable=true;
        }
        else{
            this.Commentable=false;
        }
		this.AuthorName = AuthorName;
		this.DateString = DateString;
		this.TimeStamp = Integer.valueOf(TimeStamp);
		// The LastUpdatedStamp argument is stored unconverted in the inherited LastUpdated field.
		this.LastUpdated = LastUpdatedStamp;
		this.ArticleText = ArticleText;
		this.AdvertImageUrl = AdvertImageUrl;
		this.AdvertCallbackUrl = AdvertCallbackUrl;
		this.ArticleTitleLatin = ArticleTitleLatin;
	}
    public void setCommentable(Boolean Commentable){
        this.Commentable=Commentable;
    }
    public Boolean getCommentable(){
        return this.Commentable;
    }
	public String getAuthorName() {
		return AuthorName;
	}

	public void setAuthorName(String AuthorName) {
		this.AuthorName = AuthorName;
	}

	public String getDateString() {
		return DateString;
	}

	public void setDateString(String DateString) {
		this.DateString = DateString;
	}

	public String getArticleText() {
		return ArticleText;
	}

	public void setArticleText(String ArticleText) {
		this.ArticleText = ArticleText;
	}

	public String getAdvertImageUrl() {
		return AdvertImageUrl;
	}

	public void setAdvertImageUrl(String AdvertImageUrl) {
		this.AdvertImageUrl = AdvertImageUrl;
	}

	public void setAdvertCallbackUrl(String AdvertCallbackUrl) {
		this.AdvertCallbackUrl = AdvertCallbackUrl;
	}

	public String getAdvertCallbackUrl() {
		return AdvertCallbackUrl;
	}

	public String getArticleTitleLatin() {
		return ArticleTitleLatin;
	}

	public void setArticleTitleLatin(String ArticleTitleLatin) {
		this.ArticleTitleLatin = ArticleTitleLatin;
	}

	/**
	 * Lists every subclass field after the base ones; because it calls getPublishedDate, the date
	 * text varies with the current time.
	 */
	public String toString() {
		return "ID" + this.ArticleID +
				"\nTitle " + this.Title +
				"\nDate " + this.getPublishedDate() +
				"\nCoverage " + this.Coverage +
				"\nLink " + this.ArticleUrl +
				"\nLastupdated " + this.LastUpdated +
				"\nimage URL " + this.ImageUrl +
				"\nCoverage " + this.Coverage +
				"\nComments " + this.Comments +
				"\nCommentable " + this.Commentable +
				"\nAuthor Name " + this.AuthorName +
				"\nDate String " + this.DateString +
				"\nTimeStamp " + this.TimeStamp +
				"\nLst Updated " + this.LastUpdated +
				"\nArticle Text" + this.ArticleText +
				"\nAdvertImageUrl " + this.AdvertImageUrl +
				"\nAdvert Image Callback " + this.AdvertCallbackUrl;
	}

}
