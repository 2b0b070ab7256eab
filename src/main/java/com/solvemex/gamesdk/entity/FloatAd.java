/*
 * Holds one floating ad as three strings, id, picture and link, behind plain accessors, and is
 * Serializable so it can be written out with Java serialization.
 */
package com.solvemex.gamesdk.entity;

import java.io.Serializable;

public class FloatAd implements Serializable {

	private String id;
	private String pic;
	private String link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
