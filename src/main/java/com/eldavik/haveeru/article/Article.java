/*
 * Holds one article's listing data, with a text age label derived from its Unix-seconds timestamp,
 * Parcelable support so it can travel in Intents and Bundles, and ordering by timestamp.
 * getPublishedDate turns TimeStamp into a Date and passes it with the current time to the static
 * timeDifference. toString goes through getPublishedDate, so its text changes with the clock.
 * writeToParcel and the Parcel constructor must handle the same eight fields in the same order.
 */
package com.eldavik.haveeru.article;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Article implements Parcelable ,Comparable<Article>{
	public String ArticleID;
	public String Title;
	public String Coverage;
	/**
	 * Publication time in whole seconds since the Unix epoch, as getPublishedDate multiplies it by
	 * 1000.
	 */
	public int TimeStamp;
	public int Comments;
	public String LastUpdated;
	public String ArticleUrl;
	public String ImageUrl;

	public Article()
    {
    }
	public Article(String ArticleID, String Title, String Coverage, int TimeStamp, int Comments, String LastUpdated, String ArticleUrl, String ImageUrl) {
		this.ArticleID = ArticleID;
		this.Title = Title;
		this.Coverage = Coverage;
		this.TimeStamp = TimeStamp;
		this.Comments = Comments;
		this.LastUpdated = LastUpdated;
		this.ArticleUrl = ArticleUrl;
		this.ImageUrl = ImageUrl ;
	}
	public int getComments()
	{
		return Comments;
	}
	public String getPostid() {
		return ArticleID;
	}

	public String getTitle() {
		return Title;
	}

	public String getCoverage() {
		return Coverage;
	}
	public int getIntPublishedDate() {
		return TimeStamp;
	}
	public String getPublishedDate()
	{
		// Widening to long before multiplying avoids int overflow: 1,400,000,000 seconds times
		// 1000 exceeds the int maximum of 2,147,483,647.
		Date date=new Date((long)TimeStamp*1000);
		Date currentDate=new Date(System.currentTimeMillis());
		return timeDifference(currentDate,date);
	}
	/**
	 * date1 is the later time. The difference is first taken in minutes and, each time it passes a
	 * bucket, recomputed in coarser units, giving one label each for under 10 minutes, minutes,
	 * hours, days, weeks, 30-day months, and 13 months or more. A date2 in the future yields a
	 * negative count, which lands in the first bucket.
	 */
	public static String timeDifference(Date date1, Date date2) {
		String timeString = null;
		int timeDifference = (int) ((date1.getTime() - date2.getTime()) / (1000 * 60));//in minute.

		if (timeDifference < 10) {
			timeString = "ހަމަ ދެންމެ";
		} else if (timeDifference < 60) {
			timeString = String.valueOf(timeDifference) + " މިނިޓު ކުރިން";
		} else {
			// Example: 90 minutes fails both minute tests, so hours are recomputed as 1 and the
			// hour label shows 1.
			timeDifference = (int) ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60));//in hours.
			if (timeDifference < 24) {
				timeString = String.valueOf(timeDifference) + " ގަޑިއިރު ކުރިން";
			} else {
				timeDifference = (int) ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24));//in days.
				if (timeDifference < 7) {
					timeString = String.valueOf(timeDifference) + " ދުވަސް ކުރިން";
				} else {
					timeDifference = (int) ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24 * 7));//in weeks.
					if (timeDifference < 5) {
						timeString = String.valueOf(timeDifference) + " ހަފްތާ ކުރިން";
					} else {
						// The weeks divisor of 604,800,000 still fits in an int, but the 30-day
						// month divisor of 2,592,000,000 does not, which is why this product
						// starts from 1000L.
						timeDifference = (int) ((date1.getTime() - date2.getTime()) / (1000L * 60 * 60 * 24 * 30));//in months.
						if (timeDifference < 13) {
							timeString = String.valueOf(timeDifference) + " މަސް ކުރިން";
						} else {
							timeString = "ވަރަށް ކުރިން";
						}
					}
				}
			}
		}
		return timeString;
	}
	public String getLast_updated() {
		return LastUpdated;
	}

	public String getArticleUrl() {
		return ArticleUrl;
	}

	public String getImageurl() {
		return ImageUrl;

	}

	public void setPostid(String ArticleID) {
		this.ArticleID = ArticleID;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public void setCoverage(String Coverage) {
		this.Coverage = Coverage;
	}

	public void setDatetime(int TimeStamp) {
		this.TimeStamp = TimeStamp;
	}
	public void setComments(int Comments) {
		this.Comments = Comments;
	}
	public void setLast_updated(String LastUpdated) {
		this.LastUpdated = LastUpdated;
	}

	public void setLink(String ArticleUrl) {
		this.ArticleUrl = ArticleUrl;
	}

	public void setImageUrl(String ImageUrl) {
		this.ImageUrl = ImageUrl;
	}

	@Override
	public String toString() {
		return "\nID: "+ArticleID+
				"\nTitle "+ Title +
				"\nDate "+ getPublishedDate()+
				"\nCoverage "+Coverage+
				"\nLink "+ArticleUrl+
				"\nLastupdated "+LastUpdated+
				"\nimage URL "+ImageUrl+"\n";
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ArticleID);
        dest.writeString(Title);
        dest.writeString(Coverage);
        dest.writeInt(TimeStamp);
        dest.writeInt(Comments);
        dest.writeString(LastUpdated);
        dest.writeString(ArticleUrl);
        dest.writeString(ImageUrl);
    }
    /**
     * Android uses CREATOR to rebuild Articles from a Parcel; createFromParcel delegates to the
     * Parcel constructor below.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    public Article(Parcel input)
    {
        ArticleID=input.readString();
        Title=input.readString();
        Coverage=input.readString();
        TimeStamp=input.readInt();
        Comments=input.readInt();
        LastUpdated=input.readString();
        ArticleUrl=input.readString();
        ImageUrl=input.readString();
    }

	/**
	 * Ascending by TimeStamp, so sorting puts the oldest article first; the sign of the int
	 * difference decides the order.
	 */
	@Override
	public int compareTo(Article article) {
		int compareAge = article.getIntPublishedDate();
		return this.getIntPublishedDate() - compareAge;
	}
}
