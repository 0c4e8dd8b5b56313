/*
 * Reads skin settings from XML streams with Android's pull parser and turns them into values for
 * the plugin's UI. parseMainSetupXML scans a setup document and returns the text of its Path
 * element. parseXmlForSkin reads a skin document and writes its results straight into static
 * fields of Data. It stores image entries as file paths under the folder "skins/<path>/" and
 * colour entries as "#rrggbb" strings built from separate R, G and B elements. Both methods read
 * the whole stream they are given and then close it.
 */
package com.pay.plugin.utils;

import android.util.Log;
import android.util.Xml;

import com.pay.plugin.Data;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has no fields, so one instance can serve any number of calls; all output goes through a return
 * value or through Data.
 */
public class XMLApkParse {
	/**
	 * Walks every event to the end of the document, so if several Path elements appear the last
	 * one's text wins. With no Path element the result is the initial empty string.
	 */
	public String parseMainSetupXML(InputStream ins) throws IOException,
			XmlPullParserException {
		String skinspath = "";
		XmlPullParser parser = Xml.newPullParser();
		// The encoding is fixed to UTF-8 here instead of being taken from the document's XML
		// declaration.
		parser.setInput(ins, "utf-8");
		// The parser starts on START_DOCUMENT, and the loop handles the current event before
		// advancing, so the test at the top stops as soon as next() reports END_DOCUMENT.
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("Path".equals(parser.getName())) {
					// nextText returns the element's text and leaves the parser on the matching
					// END_TAG, so the next() at the bottom of the loop moves past the element. A
					// Path element that contains child tags would make nextText throw
					// XmlPullParserException.
					skinspath = parser.nextText();
					Log.i("", "skinspath = " + skinspath);
				} 
				break;

			default:
				break;
			}
			event = parser.next();
		}
		// Reached only when the loop completes; an IOException or XmlPullParserException thrown
		// while parsing leaves the method before this line. Once closed, the caller cannot read
		// the stream again.
		ins.close();
		return skinspath;
	}

	/**
	 * Only Data fields whose elements appear in the document are assigned; the others keep
	 * whatever they held before. Tags are matched by name at any depth, so nesting under
	 * WaitWindow or ExchangeWindow does not change which field is set. A tag that occurs twice
	 * overwrites the earlier value.
	 */
	public void parseXmlForSkin(InputStream ins, String path)
			throws IOException, XmlPullParserException {
		// Every image value gets this prefix: with path "blue" and WaitBG text "bg.png",
		// Data.backImage_plugin becomes "skins/blue/bg.png". The path is inserted verbatim, so a
		// null path yields "skins/null/".
		String allpath = "skins/" + path + "/";
		//WaitWindow
		String WaitBG = new String();
		String WaitTitle = new String();
		String Animate = new String();
		String TipInfoColorR = new String();
		String TipInfoColorG = new String();
		String TipInfoColorB = new String();
		//ExchangeWindow
		String Top = new String();
		String Center = new String();
		String Bottom = new String();
		String ExchangeTitle = new String();
		String OperatorSelectTextColorR = new String();
		String OperatorSelectTextColorG = new String();
		String OperatorSelectTextColorB = new String();
		String OperatorUnselectTextColorR = new String();
		String OperatorUnselectTextColorG = new String();
		String OperatorUnselectTextColorB = new String();
		String OperatorSelectHightlight = new String();
		String OperatorTypeSeperator = new String();
		String RadioSubjectTextColorR = new String();
		String RadioSubjectTextColorG = new String();
		String RadioSubjectTextColorB = new String();
		String RadioSelectTextColorR = new String();
		String RadioSelectTextColorG = new String();
		String RadioSelectTextColorB = new String();
		String RadioUnselectTextColorR = new String();
		String RadioUnselectTextColorG = new String();
		String RadioUnselectTextColorB = new String();
		String RadioSelectBG = new String();
		String RadioUnselectBG = new String();
		String SNPWDInputBottom = new String();
		String SNPWDTextColorR = new String();
		String SNPWDTextColorG = new String();
		String SNPWDTextColorB = new String();
		String OKCancelTextColorR = new String();
		String OKCancelTextColorG = new String();
		String OKCancelTextColorB = new String();
		String OKCancelNormalBG = new String();
		String TipColorR = new String();
		String TipColorG = new String();
		String TipColorB = new String();
		String MoreTextColorR = new String();
		String MoreTextColorG = new String();
		String MoreTextColorB = new String();
		String MoreNormalBG = new String();
		String TipSeperator = new String();
		String TipInfoTextColorR = new String();
		String TipInfoTextColorG = new String();
		String TipInfoTextColorB = new String();

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ins, "utf-8");
		int event = parser.getEventType();
		// Unlike parseMainSetupXML this switch has no default branch; END_TAG, TEXT and other
		// events skip the switch and go straight to next().
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// Wrapper elements hold child tags, so their branches must not call nextText,
				// which throws on a nested START_TAG. Doing nothing lets next() descend into the
				// children, which are then matched on later iterations.
				if ("WaitWindow".equals(parser.getName())) {// container tag
					
				} else if ("WaitBG".equals(parser.getName())) {
					// Image names are taken exactly as written, including any surrounding
					// whitespace, so the file name must appear in the element without padding.
					WaitBG = parser.nextText();
					Data.backImage_plugin = allpath+ WaitBG;
					Log.i("", "Data.backImage_plugin  = "+ Data.backImage_plugin);
					// getName() still returns WaitBG here because nextText has left the parser on
					// the END_TAG of the same element.
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + WaitBG);
				} else if ("WaitTitle".equals(parser.getName())) {
					WaitTitle = parser.nextText();
					Data.logoImage_plugin = allpath+ WaitTitle;
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + WaitTitle);
				} else if ("Animate".equals(parser.getName())) {
					Animate = parser.nextText();
					Data.aniImage_plugin = allpath + Animate;
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + Animate);
				} else if ("TipInfoColor".equals(parser.getName())) {// container tag
					
				} else if ("TipInfoColorR".equals(parser.getName())) {
					// R and G are only stored; the colour is built when the B element arrives, so
					// within each group R and G must come before B. If either has not been seen,
					// its variable is still empty and Integer.parseInt throws
					// NumberFormatException.
					TipInfoColorR = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + TipInfoColorR);
				} else if ("TipInfoColorG".equals(parser.getName())) {
					TipInfoColorG = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + TipInfoColorG);
				} else if ("TipInfoColorB".equals(parser.getName())) {
					TipInfoColorB = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + TipInfoColorB);
					// Each channel is parsed as a decimal int and written as at least two
					// lowercase hex digits, so R=255, G=128, B=5 gives "#ff8005". Values must lie
					// in 0–255 to keep six digits; 256 would format as "100" and lengthen the
					// string. parseInt does not trim, so spaces around a number also fail.
					Data.defaultColor_plugin_msg= String.format("#%02x",Integer.parseInt(TipInfoColorR))+ String.format("%02x",Integer.parseInt(TipInfoColorG))
					+ String.format("%02x",Integer.parseInt(TipInfoColorB));
					Log.i("", "Data.defaultColor_plugin_msg  = "	+ Data.defaultColor_plugin_msg);
				}
				else if ("ExchangeWindow".equals(parser.getName())) {// container tag
					
				} else if ("ExchangeBG".equals(parser.getName())) {
				
				} else if ("Top".equals(parser.getName())) {
					// The exchange window images follow the same rule as the wait window: the
					// element text is appended to allpath, and only the Data field changes from
					// branch to branch.
					Top = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + Top);
					Data.titleImage=allpath+Top;
				} else if ("Center".equals(parser.getName())) {
					Center = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + Center);
					Data.midImage=allpath+Center;
				} else if ("Bottom".equals(parser.getName())) {
					Bottom = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + Bottom);
					Data.bottomeImage=allpath+Bottom;
				} else if ("ExchangeTitle".equals(parser.getName())) {
					ExchangeTitle = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + ExchangeTitle);
					Data.logoImage=allpath+ExchangeTitle;
				} else if ("OperatorSelectTextColor".equals(parser.getName())) {// container tag
					
				} else if ("OperatorSelectTextColorR".equals(parser.getName())) {
					// Same ordering rule as TipInfoColor: this value waits in its local until
					// OperatorSelectTextColorB arrives.
					OperatorSelectTextColorR = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ OperatorSelectTextColorR);
				} else if ("OperatorSelectTextColorG".equals(parser.getName())) {
					OperatorSelectTextColorG = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "+ OperatorSelectTextColorG);
				} else if ("OperatorSelectTextColorB".equals(parser.getName())) {
					OperatorSelectTextColorB = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "+ OperatorSelectTextColorB);
					// Built exactly like Data.defaultColor_plugin_msg; for example R=0, G=0, B=0
					// gives "#000000".
					Data.selectColor_operator= String.format("#%02x",Integer.parseInt(OperatorSelectTextColorR))+ String.format("%02x",Integer.parseInt(OperatorSelectTextColorG))
					+ String.format("%02x",Integer.parseInt(OperatorSelectTextColorB));
					Log.i("", "Data.selectColor_operator  = "+ Data.selectColor_operator);
				} else if ("OperatorUnselectTextColor".equals(parser.getName())) {// container tag
					
				} else if ("OperatorUnselectTextColorR".equals(parser.getName())) {
					OperatorUnselectTextColorR = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ OperatorUnselectTextColorR);
				} else if ("OperatorUnselectTextColorG".equals(parser.getName())) {
					OperatorUnselectTextColorG = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ OperatorUnselectTextColorG);
				} else if ("OperatorUnselectTextColorB".equals(parser.getName())) {
					OperatorUnselectTextColorB = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ OperatorUnselectTextColorB);
					// Uses the three OperatorUnselect locals only, so a selected group appearing
					// before or after it in the document has no effect on this result.
					Data.defaultColor_operator= String.format("#%02x",Integer.parseInt(OperatorUnselectTextColorR))+ String.format("%02x",Integer.parseInt(OperatorUnselectTextColorG))
					+ String.format("%02x",Integer.parseInt(OperatorUnselectTextColorB));
					Log.i("", "Data.defaultColor_operator  = "+ Data.defaultColor_operator);
				} else if ("OperatorSelectHightlight".equals(parser.getName())) {
					OperatorSelectHightlight = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + OperatorSelectHightlight);
					// Like the other image branches, this assigns only when the element exists, so
					// a skin without it leaves the previous Data.cardTypeImage in place.
					Data.cardTypeImage = allpath+ OperatorSelectHightlight;
				} else if ("OperatorTypeSeperator".equals(parser.getName())) {
					OperatorTypeSeperator = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + OperatorTypeSeperator);
					Data.cardLongline = allpath + OperatorTypeSeperator;
				} else if ("RadioSubjectTextColor".equals(parser.getName())) {// container tag
					
				} else if ("RadioSubjectTextColorR".equals(parser.getName())) {
					RadioSubjectTextColorR = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ RadioSubjectTextColorR);
				} else if ("RadioSubjectTextColorG".equals(parser.getName())) {
					RadioSubjectTextColorG = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ RadioSubjectTextColorG);
				} else if ("RadioSubjectTextColorB".equals(parser.getName())) {
					RadioSubjectTextColorB = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ RadioSubjectTextColorB);
					// The subject colour for the radio group becomes
					// Data.defaultColor_cardType_title; as in every group, a repeated B element
					// recomputes it from the latest R and G.
					Data.defaultColor_cardType_title= String.format("#%02x",Integer.parseInt(RadioSubjectTextColorR))+ String.format("%02x",Integer.parseInt(RadioSubjectTextColorG))
					+ String.format("%02x",Integer.parseInt(RadioSubjectTextColorB));
					Log.i("", "Data.defaultColor_cardType_title  = "+ Data.defaultColor_cardType_title);
				} else if ("RadioSelectTextColor".equals(parser.getName())) {// container tag
					
				} else if ("RadioSelectTextColorR".equals(parser.getName())) {
					RadioSelectTextColorR = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ RadioSelectTextColorR);
				} else if ("RadioSelectTextColorG".equals(parser.getName())) {
					RadioSelectTextColorG = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ RadioSelectTextColorG);
				} else if ("RadioSelectTextColorB".equals(parser.getName())) {
					RadioSelectTextColorB = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "+ RadioSelectTextColorB);
					// The selected and unselected radio colours use separate locals, so the two
					// groups can appear in either order relative to each other.
					Data.selectColor_cardType= String.format("#%02x",Integer.parseInt(RadioSelectTextColorR))+ String.format("%02x",Integer.parseInt(RadioSelectTextColorG))
					+ String.format("%02x",Integer.parseInt(RadioSelectTextColorB));
					Log.i("", "Data.selectColor_cardType  = " + Data.selectColor_cardType);
				} else if ("RadioUnselectTextColor".equals(parser.getName())) {// container tag
					
				} else if ("RadioUnselectTextColorR".equals(parser.getName())) {
					RadioUnselectTextColorR = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ RadioUnselectTextColorR);
				} else if ("RadioUnselectTextColorG".equals(parser.getName())) {
					RadioUnselectTextColorG = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ RadioUnselectTextColorG);
				} else if ("RadioUnselectTextColorB".equals(parser.getName())) {
					RadioUnselectTextColorB = parser.nextText();
					Log.i("", "parser.getName() = "+ parser.getName()+ ";parser.nextText() = "	+ RadioUnselectTextColorB);
					// Overwrites Data.defaultColor_cardType each time RadioUnselectTextColorB is
					// met, using whatever R and G were last read in its own group.
					Data.defaultColor_cardType= String.format("#%02x",Integer.parseInt(RadioUnselectTextColorR))+ String.format("%02x",Integer.parseInt(RadioUnselectTextColorG))
					+ String.format("%02x",Integer.parseInt(RadioUnselectTextColorB));
					Log.i("", "Data.defaultColor_cardType  = "+ Data.defaultColor_cardType);
				} else if ("RadioSelectBG".equals(parser.getName())) {
					RadioSelectBG = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + RadioSelectBG);
					// The two radio background images are independent branches; either may be
					// omitted without affecting the other.
					Data.radioSelImage = allpath + RadioSelectBG;
				} else if ("RadioUnselectBG".equals(parser.getName())) {
					RadioUnselectBG = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + RadioUnselectBG);
					Data.radioUnselImage = allpath+ RadioUnselectBG;
				} else if ("SNPWDTextColor".equals(parser.getName())) {// container tag
					
				} else if ("SNPWDTextColorR".equals(parser.getName())) {
					SNPWDTextColorR = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ SNPWDTextColorR);
				} else if ("SNPWDTextColorG".equals(parser.getName())) {
					SNPWDTextColorG = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ SNPWDTextColorG);
				} else if ("SNPWDTextColorB".equals(parser.getName())) {
					SNPWDTextColorB = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ SNPWDTextColorB);	
					// Inner channel tags are matched by name only, so SNPWDTextColorR, G and B set
					// this colour even if they are not nested inside SNPWDTextColor.
					Data.defaultColor_cardNum= String.format("#%02x",Integer.parseInt(SNPWDTextColorR))+ String.format("%02x",Integer.parseInt(SNPWDTextColorG))
					+ String.format("%02x",Integer.parseInt(SNPWDTextColorB));
					Log.i("", "Data.defaultColor_cardNum  = "+ Data.defaultColor_cardNum);
				} else if ("SNPWDInputBottom".equals(parser.getName())) {
					SNPWDInputBottom = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + SNPWDInputBottom);
					// Although listed among the SNPWD colour tags, this is a plain image branch
					// handled the same way as Top or Center.
					Data.cardPwImage = allpath + SNPWDInputBottom;
				} else if ("OKCancelTextColor".equals(parser.getName())) {// container tag
					
				} else if ("OKCancelTextColorR".equals(parser.getName())) {
					OKCancelTextColorR = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ OKCancelTextColorR);
				} else if ("OKCancelTextColorG".equals(parser.getName())) {
					OKCancelTextColorG = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ OKCancelTextColorG);
				} else if ("OKCancelTextColorB".equals(parser.getName())) {
					OKCancelTextColorB = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ OKCancelTextColorB);
					// Button text colour is produced in the same "#rrggbb" form, for example R=16,
					// G=32, B=48 giving "#102030".
					Data.defaultColor_btn= String.format("#%02x",Integer.parseInt(OKCancelTextColorR))+ String.format("%02x",Integer.parseInt(OKCancelTextColorG))
					+ String.format("%02x",Integer.parseInt(OKCancelTextColorB));
					Log.i("", "Data.defaultColor_btn  = "+ Data.defaultColor_btn);
				} else if ("OKCancelNormalBG".equals(parser.getName())) {
					OKCancelNormalBG = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + OKCancelNormalBG);
					// The button background path is stored separately from its text colour;
					// neither branch reads the other's value.
					Data.btnImage = allpath	+ OKCancelNormalBG;
				} else if ("TipColor".equals(parser.getName())) {// container tag
					
				} else if ("TipColorR".equals(parser.getName())) {
					TipColorR = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ TipColorR);
				} else if ("TipColorG".equals(parser.getName())) {
					TipColorG = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ TipColorG);
				} else if ("TipColorB".equals(parser.getName())) {
					TipColorB = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ TipColorB);
					// Tip text colour, again assembled only when the B element is reached, with R
					// and G taken from earlier TipColorR and TipColorG elements.
					Data.defaultColor_tips= String.format("#%02x",Integer.parseInt(TipColorR))+ String.format("%02x",Integer.parseInt(TipColorG))
					+ String.format("%02x",Integer.parseInt(TipColorB));
					Log.i("", "Data.defaultColor_tips  = "+ Data.defaultColor_tips);
				} else if ("MoreTextColor".equals(parser.getName())) {// container tag
					
				} else if ("MoreTextColorR".equals(parser.getName())) {
					MoreTextColorR = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ MoreTextColorR);
				} else if ("MoreTextColorG".equals(parser.getName())) {
					MoreTextColorG = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ MoreTextColorG);
				} else if ("MoreTextColorB".equals(parser.getName())) {
					MoreTextColorB = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ MoreTextColorB);
					// The "more" text colour follows the same rule; a document that gives
					// MoreTextColorB without its R and G fails here with NumberFormatException.
					Data.defaultColor_more= String.format("#%02x",Integer.parseInt(MoreTextColorR))+ String.format("%02x",Integer.parseInt(MoreTextColorG))
					+ String.format("%02x",Integer.parseInt(MoreTextColorB));
					Log.i("", "Data.defaultColor_more  = " + Data.defaultColor_more);
				} else if ("MoreNormalBG".equals(parser.getName())) {
					MoreNormalBG = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + MoreNormalBG);
					// Plain image branch; the element text is appended to allpath without any
					// check that the file exists.
					Data.moreImage = allpath + MoreNormalBG;
				} else if ("TipSeperator".equals(parser.getName())) {
					TipSeperator = parser.nextText();
					Log.i("", "parser.getName() = " + parser.getName()+ ";parser.nextText() = " + TipSeperator);
					// Separator image path for the tip area, built the same way as every other
					// image field.
					Data.seperatorImage = allpath	+ TipSeperator;
				} else if ("TipInfoTextColor".equals(parser.getName())) {// container tag
					
				} else if ("TipInfoTextColorR".equals(parser.getName())) {
					TipInfoTextColorR = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ TipInfoTextColorR);
				} else if ("TipInfoTextColorG".equals(parser.getName())) {
					TipInfoTextColorG = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ TipInfoTextColorG);
				} else if ("TipInfoTextColorB".equals(parser.getName())) {
					TipInfoTextColorB = parser.nextText();
					Log.i("", "parser.getName() = "	+ parser.getName()+ ";parser.nextText() = "+ TipInfoTextColorB);
					// Last colour group; TipInfoTextColor is distinct from the TipInfoColor group
					// read earlier, and the two write to different Data fields.
					Data.defaultColor_content= String.format("#%02x",Integer.parseInt(TipInfoTextColorR))+ String.format("%02x",Integer.parseInt(TipInfoTextColorG))
					+ String.format("%02x",Integer.parseInt(TipInfoTextColorB));
					Log.i("", "Data.defaultColor_content  = "+ Data.defaultColor_content);
				}	
				// After a START_TAG is handled the loop always advances with next(), whether a
				// branch matched or not; unmatched tags are simply passed over.
				break;
			}
			event = parser.next();
		}
		// Closes the caller's stream just as parseMainSetupXML does, and only when parsing ends
		// without an exception.
		ins.close();
	}
}
