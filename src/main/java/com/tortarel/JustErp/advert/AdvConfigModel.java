/*
 * Plain serializable holder for one advert's identifiers, links, image fields, timing value and
 * play flag.
 */
package com.tortarel.JustErp.advert;

import java.io.Serializable;

public class AdvConfigModel implements Serializable {
	public String advertId;
	public String url;
	public String imageUrl;
	public String imgBase;
	public long showTime;
	public boolean needPlay;
}
