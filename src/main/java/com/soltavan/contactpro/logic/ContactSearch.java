/*
 * Scores contacts against a typed search key and returns the matching contacts as a new ranked
 * list. SimpleSearchEx treats digits as phone-keypad keys through a per-locale character table,
 * while AdvanceSearchEx compares characters directly. Both call SearchInContactEx for each
 * contact, which tries the name, name pinyin entries, numbers, addresses, emails, company,
 * position, IM and note in turn, and returns the first positive score plus a field weight. Each
 * matcher writes the matched span into the field's mActiveInfoStartPos and mActiveInfoEndPos, and
 * the matched field is stored in the contact's SearchResult, so callers read both after a search.
 * Hits are wrapped in Content objects, sorted with ContentDescComparator and then unwrapped.
 */
package com.soltavan.contactpro.logic;

import com.jb.util.pySearch.NdkPySearch;
import com.jb.util.pySearch.SearchResultItem;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.pysearch.Content;
import com.soltavan.contactpro.logic.pysearch.ContentDescComparator;
import com.soltavan.contactpro.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContactSearch {
	
    /**
     * Also caps how many key chars GetMatchValue uses, and is the base bit for scoring: a
     * full-length match adds 1 << 28 and a match at position p adds 1 << (27 - p).
     */
    private static final int KMAX_SEARCH_LEN = 28; // MAX SEARCH STRING LENGTH
    /**
     * Name weight added by SearchInContactEx, and also a constant in the short tail term of each
     * score.
     */
    private static final int KMAX_WEIGHT = 5;
    /**
     * Rows are indexed by key digit; the simple-mode matchers read it, and SimpleSearchEx builds
     * it before it scores any contact.
     */
    private static char[][] mKeyTableStr = null;
	
    //Clear key search table for language changed
    public static void clearKeyTable() {
    	// The next SimpleSearchEx call with a non-empty key rebuilds the table from the current
    	// ContactLogic.mLocaleLanguage.
    	mKeyTableStr = null;
    }
    
	/**
	 * Returns null for a null list. For a non-empty key it returns a new list with one row per
	 * matching contact, plus extra rows for name hits that have several numbers.
	 */
	public static ArrayList<ContactInfo> SimpleSearchEx(ArrayList<ContactInfo> aContactList,
			final String aKey) {
		if (aContactList == null) {
			return null;
		}
		
		// With an empty key, every contact's SearchResult is cleared and the same list object is
		// returned, not a filtered copy.
		if (aKey == null || aKey.length() < 1 || aContactList.size() == 0) {
			Iterator<ContactInfo> it = aContactList.iterator();
			while (it.hasNext()) {
				it.next().SearchResult = null;
			}
			return aContactList;
		}

        List<Content> searchList = new ArrayList<Content>();
        
        /*
         * Init the key word search table
         */
        if (mKeyTableStr == null) {
            // Each row has 18 slots. getChars fills a row from index 0 and the unused tail stays
            // char zero, which MatchSimpleKey reads as the end of the row. Each row begins with
            // its own digit, so a typed digit also matches that digit in the text.
            mKeyTableStr = new char[10][18];
            
            // Any value not listed falls through to the final branch, which holds only the Latin
            // keypad groups, from 2 ABC through 9 WXYZ, in both cases.
            if (ContactLogic.mLocaleLanguage == 2) { // Korean
                "0\u3147\u3141".getChars(0, 3, mKeyTableStr[0], 0);
                "1".getChars(0, 1, mKeyTableStr[1], 0);
                "2AaBbCc".getChars(0, 7, mKeyTableStr[2], 0);
                "3DdEeFf".getChars(0, 7, mKeyTableStr[3], 0);
                "4\u3131\u314b\u3132GgHhIi".getChars(0, 10, mKeyTableStr[4], 0);
                "5\u3134\u3139JjKkLl".getChars(0, 9, mKeyTableStr[5], 0);
                "6\u3137\u314c\u3138MmNnOo".getChars(0, 10, mKeyTableStr[6], 0);
                "7\u3142\u314d\u3143PpQqRrSs".getChars(0, 12, mKeyTableStr[7], 0);
                "8\u314e\u3145\u3146TtUuVv".getChars(0, 10, mKeyTableStr[8], 0);
                "9\u3148\u314a\u3149WwXxYyZz".getChars(0, 12, mKeyTableStr[9], 0);
            } else if (ContactLogic.mLocaleLanguage == 5) { // Russian
                "0".getChars(0, 1, mKeyTableStr[0], 0);
                "1".getChars(0, 1, mKeyTableStr[1], 0);
                "2\u0410\u0430\u0411\u0431\u0412\u0432\u0413\u0433AaBbCc".getChars(0, 15, mKeyTableStr[2], 0);
                "3\u0414\u0434\u0415\u0435\u0401\u0451\u0416\u0436\u0417\u0437DdEeFf".getChars(0, 17, mKeyTableStr[3], 0);
                "4\u0418\u0438\u0419\u0439\u041a\u043a\u041b\u043bGgHhIi".getChars(0, 15, mKeyTableStr[4], 0);
                "5\u041c\u043c\u041d\u043d\u041e\u043e\u041f\u043fJjKkLl".getChars(0, 15, mKeyTableStr[5], 0);
                "6\u0420\u0440\u0421\u0441\u0422\u0442\u0423\u0443MmNnOo".getChars(0, 15, mKeyTableStr[6], 0);
                "7\u0424\u0444\u0425\u0445\u0426\u0446\u0427\u0447PpQqRrSs".getChars(0, 17, mKeyTableStr[7], 0);
                "8\u0428\u0448\u0429\u0449\u042a\u044a\u042b\u044bTtUuVv".getChars(0, 15, mKeyTableStr[8], 0);
                "9\u042c\u044c\u042d\u044d\u042e\u044e\u042f\u044fWwXxYyZz".getChars(0, 17, mKeyTableStr[9], 0);
            } else if (ContactLogic.mLocaleLanguage == 10) { // Polish
                "0".getChars(0, 1, mKeyTableStr[0], 0);
                "1".getChars(0, 1, mKeyTableStr[1], 0);
                "2Aa\u0104\u0105BbCc\u0106\u0107".getChars(0, 11, mKeyTableStr[2], 0);
                "3DdEe\u0118\u0119Ff".getChars(0, 9, mKeyTableStr[3], 0);
                "4GgHhIi".getChars(0, 7, mKeyTableStr[4], 0);
                "5JjKkLl\u0141\u0142".getChars(0, 9, mKeyTableStr[5], 0);
                "6MmNn\u0143\u0144Oo\u00d3\u00f3".getChars(0, 11, mKeyTableStr[6], 0);
                "7PpQqRrSs\u015a\u015b".getChars(0, 11, mKeyTableStr[7], 0);
                "8TtUuVv".getChars(0, 7, mKeyTableStr[8], 0);
                "9WwXxYyZz\u0179\u017a\u017b\u017c".getChars(0, 13, mKeyTableStr[9], 0);
            } else if (ContactLogic.mLocaleLanguage == 6) { // German
                "0".getChars(0, 1, mKeyTableStr[0], 0);
                "1".getChars(0, 1, mKeyTableStr[1], 0);
                "2Aa\u00e4BbCc".getChars(0, 8, mKeyTableStr[2], 0);
                "3DdEeFf".getChars(0, 7, mKeyTableStr[3], 0);
                "4GgHhIi".getChars(0, 7, mKeyTableStr[4], 0);
                "5JjKkLl".getChars(0, 7, mKeyTableStr[5], 0);
                "6MmNnOo\u00f6".getChars(0, 8, mKeyTableStr[6], 0);
                "7PpQqRrSs\u00df".getChars(0, 10, mKeyTableStr[7], 0);
                "8TtUu\u00fcVv".getChars(0, 8, mKeyTableStr[8], 0);
                "9WwXxYyZz".getChars(0, 9, mKeyTableStr[9], 0);
            }else if (ContactLogic.mLocaleLanguage == 7) { // French
            	"0".getChars(0, 1, mKeyTableStr[0], 0);
                "1".getChars(0, 1, mKeyTableStr[1], 0);
                "2Aa\u00e0\u00e6\u00c6\u00c0BbCc\u00e7\u00c7".getChars(0, 13, mKeyTableStr[2], 0);
                "3DdEe\u00e8\u00e9\u00ea\u00eb\u00c8\u00c9\u00ca\u00cbFf".getChars(0, 15, mKeyTableStr[3], 0);
                "4GgHhIi\u00ee\u00ef\u00ce\u00cf".getChars(0, 11, mKeyTableStr[4], 0);
                "5JjKkLl".getChars(0, 7, mKeyTableStr[5], 0);
                "6MmNnOo\u00f4\u00f6\u00d4\u00d6\u0153\u0152".getChars(0, 13, mKeyTableStr[6], 0);
                "7PpQqRrSs".getChars(0, 9, mKeyTableStr[7], 0);
                "8TtUu\u00fb\u00fc\u00d9\u00dbVv".getChars(0, 11, mKeyTableStr[8], 0);
                "9WwXxYyZz".getChars(0, 9, mKeyTableStr[9], 0);
            }else if (ContactLogic.mLocaleLanguage == 9) { // Portuguese
            	"0".getChars(0, 1, mKeyTableStr[0], 0);
                "1".getChars(0, 1, mKeyTableStr[1], 0);
                "2Aa\u00c0\u00e0\u00c3\u00e3\u00e1BbCc\u00e7\u00c7".getChars(0, 14, mKeyTableStr[2], 0);
                "3DdEe\u00ca\u00ea\u00c9\u00e9Ff".getChars(0, 11, mKeyTableStr[3], 0);
                "4GgHhIi\u00ed".getChars(0, 8, mKeyTableStr[4], 0);
                "5JjKkLl".getChars(0, 7, mKeyTableStr[5], 0);
                "6MmNnOo\u00d5\u00f5\u00f3".getChars(0, 10, mKeyTableStr[6], 0);
                "7PpQqRrSs".getChars(0, 9, mKeyTableStr[7], 0);
                "8TtUu\u00faVv".getChars(0, 8, mKeyTableStr[8], 0);
                "9WwXxYyZz".getChars(0, 9, mKeyTableStr[9], 0);
            }else if (ContactLogic.mLocaleLanguage == 8) {
            	"0".getChars(0, 1, mKeyTableStr[0], 0);
                "1".getChars(0, 1, mKeyTableStr[1], 0);
                "2AaBbCc".getChars(0, 7, mKeyTableStr[2], 0);
                "3DdEe\u00c8\u00e8\u00c9\u00e9Ff".getChars(0, 11, mKeyTableStr[3], 0);
                "4GgHhIi".getChars(0, 7, mKeyTableStr[4], 0);
                "5JjKkLl".getChars(0, 7, mKeyTableStr[5], 0);
                "6MmNnOo\u00d2\u00f2\u00d3\u00f3".getChars(0, 11, mKeyTableStr[6], 0);
                "7PpQqRrSs".getChars(0, 9, mKeyTableStr[7], 0);
                "8TtUuVv".getChars(0, 7, mKeyTableStr[8], 0);
                "9WwXxYyZz".getChars(0, 9, mKeyTableStr[9], 0);
            }else if (ContactLogic.mLocaleLanguage == 12) {
            	"0".getChars(0, 1, mKeyTableStr[0], 0);
                "1".getChars(0, 1, mKeyTableStr[1], 0);
                "2AaBbCc".getChars(0, 7, mKeyTableStr[2], 0);
                "3DdEeFf".getChars(0, 7, mKeyTableStr[3], 0);
                "4GgHhIi".getChars(0, 7, mKeyTableStr[4], 0);
                "5JjKkLl".getChars(0, 7, mKeyTableStr[5], 0);
                "6MmNn\u0147\u0148Oo".getChars(0, 9, mKeyTableStr[6], 0);
                "7PpQqRrSs".getChars(0, 9, mKeyTableStr[7], 0);
                "8TtUuVv".getChars(0, 7, mKeyTableStr[8], 0);
                "9WwXxYyZz".getChars(0, 9, mKeyTableStr[9], 0);
            } else {
                "0".getChars(0, 1, mKeyTableStr[0], 0);
                "1".getChars(0, 1, mKeyTableStr[1], 0);
                "2AaBbCc".getChars(0, 7, mKeyTableStr[2], 0);
                "3DdEeFf".getChars(0, 7, mKeyTableStr[3], 0);
                "4GgHhIi".getChars(0, 7, mKeyTableStr[4], 0);
                "5JjKkLl".getChars(0, 7, mKeyTableStr[5], 0);
                "6MmNnOo".getChars(0, 7, mKeyTableStr[6], 0);
                "7PpQqRrSs".getChars(0, 9, mKeyTableStr[7], 0);
                "8TtUuVv".getChars(0, 7, mKeyTableStr[8], 0);
                "9WwXxYyZz".getChars(0, 9, mKeyTableStr[9], 0);
            }
        }
        
        char[] keystr = aKey.toCharArray();
        int nCount = aContactList.size();
        int matchValue;
        ContactInfo ci;
        int nLogCount = 0;
        for (int j = 0; j < nCount; j++) {
            ci = aContactList.get(j);
            if (ci != null) {
                // Simple mode passes the untrimmed key both as chars and as a string, and the true
                // flag selects keypad matching.
                matchValue = SearchInContactEx(ci, keystr, aKey, true);
                if (matchValue > 0) {
                    // at most 5 dial log entries get boosted
                    if (ci.m_Logid != -1 && nLogCount < 5) {
                        // 0x20000000 is 1 << 29, above the 1 << 28 full-match bonus plus the
                        // position bit the Java matchers can give. So the first five matching
                        // dial-log entries, in list order, outrank the non-boosted hits those
                        // matchers score.
                        matchValue += 0x20000000;
                        nLogCount++;
                    }
                    searchList.add(new Content(matchValue, ci));
                    // A contact matched on its name and holding several numbers gets one extra row
                    // per additional number, each with the parent's score.
                    if (ci.mIsSearchName && ci.m_PhoneList != null
                            && ci.m_PhoneList.size() > 1) { // for search result
                                                            // consisted
                                                            // of multiple
                                                            // numbers
                        for (ContactField field : ci.m_PhoneList) {
                            // Numbers whose value equals the parent's m_Number are skipped, so the
                            // parent's own number is not listed twice.
                            if (ci.m_Number != null && field.m_Value != null
                                    && ci.m_Number != null
                                    && ci.m_Number.m_Value != null
                                    && !ci.m_Number.m_Value
                                            .equals(field.m_Value)) { // avoid
                                                                        // duplicate
                                ContactInfo tempCi = new ContactInfo();
                                // The copy holds no name of its own. Its SearchResult points at
                                // the parent's name field, so the row still carries the matched
                                // name.
                                tempCi.m_Number = field;
                                tempCi.SearchResult = ci.m_Name;
                                tempCi.m_DialLogType = ci.m_DialLogType;
                                tempCi.m_Type = ci.m_Type;
                                tempCi.m_Contactid = ci.m_Contactid;
                                tempCi.m_PhotoId = ci.m_PhotoId;
                                searchList.add(new Content(matchValue, tempCi));
                            }
                        }
                    }
                }
            }
        }
        keystr = null;

        ContentDescComparator comp = new ContentDescComparator();
        // Sorting runs only after every row, including the per-number copies, has been collected.
        Collections.sort(searchList, comp);
        return ContentList2ContactList(searchList);
	}

	public static ArrayList<ContactInfo> AdvanceSearchEx(ArrayList<ContactInfo> aContactList, final String aKey) {
		// Unlike SimpleSearchEx, empty input returns null and leaves every contact's SearchResult
		// as it was.
		if (aKey == null || aKey.length() < 1 || aContactList == null || aContactList.size() == 0) {
			return null;
		}

        List<Content> searchList = new ArrayList<Content>();
		
        // These trimmed chars feed the number, address, email, company, position and Java pinyin
        // matchers. The untrimmed aKey string goes to the name, native pinyin, IM and note
        // matchers, which lowercase it and trim it again themselves.
        char [] keystr = Util.TrimAll(aKey.toCharArray());
        if (keystr.length < 1) {
        	return null;
        }
        
        if (aContactList != null) {
        	int nCount = aContactList.size();
        	
        	int matchValue;
        	ContactInfo ci;
        	for (int j = 0; j < nCount; j++) {
        		ci = aContactList.get(j);
        		if (ci != null) {
        			// No dial-log boost and no per-number expansion happen here, so each contact
        			// yields at most one row.
        			matchValue = SearchInContactEx(ci, keystr, aKey, false);
        			if (matchValue > 0) {
        				searchList.add(new Content(matchValue,ci));
        			}
        		}
        	}
        }
        
        keystr = null;
        
        ContentDescComparator comp = new ContentDescComparator();
		Collections.sort(searchList,comp);		
		return (ContentList2ContactList(searchList));
	}

    /**
     * Keeps only Content values that are ContactInfo, in the order of the sorted list.
     */
    public final static ArrayList<ContactInfo> ContentList2ContactList(
            List<Content> aSearchList) {
        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
        for (int i = 0; i < aSearchList.size(); i++) {
        	Content content = aSearchList.get(i);
        	Object value = content.getValue();

        	if (value instanceof ContactInfo) {
        		ContactInfo ci = (ContactInfo) value;
                list.add(ci);
            }
        }
        return list;
    }
    

	/**
	 * Returns 0 when no field scores. Otherwise it returns the matcher's score plus a weight: 5
	 * for name, 4 for numbers, 3 for address or email, and 2 for company, position, IM or note. At
	 * equal match scores, a name hit therefore ranks above a number hit. aKey serves numbers,
	 * addresses, emails, company, position and the Java pinyin matcher, while aStrKey serves name,
	 * native pinyin, IM and note.
	 */
	public static int SearchInContactEx(ContactInfo aCi, char[] aKey, String aStrKey, boolean aIsSample) {
		int iMatchValue = 0;
		int weight = KMAX_WEIGHT;
		// Cleared first, so a contact that fails every field does not keep a result from an
		// earlier search.
		aCi.SearchResult = null;
		aCi.mIsSearchName = false;
		/*
		 *   Parsing searching field
		 */
		// First search name
		String strName = aCi.m_Name.m_Value;
		if (strName != null) {
		    // Both sides are lowercased, so name matching ignores case. A digit key is unchanged
		    // by this, and in simple mode letters are found through the keypad table. Example: key
		    // "26" matches "anna" at 0, because '2' covers 'a' and '6' covers 'n'.
		    char [] lowCaseKey = aStrKey.toLowerCase().toCharArray();
            char [] charsName = strName.toLowerCase().toCharArray();
            if (!aIsSample) {
                char [] noSpaceKey = Util.TrimAll(lowCaseKey);
                iMatchValue = GetMatchValue(noSpaceKey, charsName, aIsSample, aCi.m_Name, false);
                noSpaceKey = null;
			} else {
			    iMatchValue = GetMatchValue(lowCaseKey, charsName, aIsSample, aCi.m_Name, false);
			}
            charsName = null;
			if (iMatchValue > 0) {
				aCi.mIsSearchName = true;
				aCi.SearchResult = aCi.m_Name;
				return iMatchValue + weight;
			}
		}
		
		// Reached only when the name is null or the direct name match failed.
		if (aCi.m_Name.m_pyList != null && aCi.m_Name.m_pyList.size() > 0) {
		    // These languages use the native pinyin search
		    if (ContactLogic.mLocaleLanguage == 3
		            || ContactLogic.mLocaleLanguage == 4
		            || ContactLogic.mLocaleLanguage == 1
		            || ContactLogic.mLocaleLanguage == 11) {
		        // For these mLocaleLanguage values the native matcher takes the string key; any
		        // other value uses the Java matcher on the char key.
		        iMatchValue = GetMatchValueNdk(aStrKey, aCi.m_Name.m_pyList, aIsSample, aCi.m_Name);
		    } else {
    		    iMatchValue = GetPYMatchValueEx(aKey, aCi.m_Name.m_pyList, aIsSample,aCi.m_Name);
		    }

			if (iMatchValue > 0) {
				aCi.mIsSearchName = true;
				aCi.SearchResult = aCi.m_Name;				
				return iMatchValue + weight;
			}
		}		
		
		// Search number field		
		--weight;		
		if (aCi.m_PhoneList != null && aCi.m_PhoneList.size() > 0) {
			iMatchValue = SearchFieldListEx(aCi.m_PhoneList, aKey, aCi, true);
			// In simple mode, a contact that has numbers ends its search here even on a zero
			// score. Addresses and the later fields are therefore searched in simple mode only for
			// contacts without numbers.
			if (aIsSample || iMatchValue != 0) {
				if (iMatchValue > 0) {
					return iMatchValue + weight;
				}
				return iMatchValue;
			}
		}
		
		// Search address field
		--weight;
		// Addresses and emails share weight 3. Addresses are tried first, and the first positive
		// list wins.
		if (aCi.m_AddrList != null && aCi.m_AddrList.size() > 0) {
			iMatchValue = SearchFieldListEx(aCi.m_AddrList, aKey, aCi,false);
			if (iMatchValue > 0) {
				return iMatchValue + weight;
			}
		}	
		
		// Search email field
		if (aCi.m_MailList != null && aCi.m_MailList.size() > 0) {
			iMatchValue = SearchFieldListEx(aCi.m_MailList, aKey, aCi,false);
			if (iMatchValue > 0) {
				return iMatchValue + weight;
			}
		}
		
		--weight;
		// Search company field
		if (aCi.m_Company != null && aCi.m_Company.m_Value != null) {
			// The company and position text is not lowercased and neither is the key, so in
			// advanced mode their case must match exactly.
			char[] charBuff = aCi.m_Company.m_Value.toCharArray();				
			iMatchValue = GetMatchValue(aKey, charBuff, aIsSample, aCi.m_Company,false);
			if (iMatchValue > 0) {
                aCi.SearchResult = aCi.m_Company;
                return iMatchValue + weight;					
			}			
		}
		
		// Search position field
		if (aCi.m_Position != null && aCi.m_Position.m_Value != null) {
			char[] charBuff = aCi.m_Position.m_Value.toCharArray();				
			iMatchValue = GetMatchValue(aKey, charBuff, aIsSample, aCi.m_Position,false);
			if (iMatchValue > 0) {
                aCi.SearchResult = aCi.m_Position;
                return iMatchValue + weight;					
			}
		}		
				
		// Search IM field		
		if (aCi.m_IMList != null && aCi.m_IMList.size() > 0) {
		    // A key that is empty after trimming scores 0 without searching. SearchFieldListEx
		    // sets SearchResult itself on a hit.
		    char[] lowCaseKey = aStrKey.toLowerCase().toCharArray();
            char[] noSpaceKey = Util.TrimAll(lowCaseKey);
            iMatchValue = noSpaceKey.length < 1 ? 0 : SearchFieldListEx(aCi.m_IMList, noSpaceKey, aCi,false);
            if (iMatchValue > 0) {
                return iMatchValue + weight;
            }
        }
		
		// Search note field
		if (aCi.m_Note != null && aCi.m_Note.m_Value != null) {
		    char[] lowCaseKey = aStrKey.toLowerCase().toCharArray();
            char[] noSpaceKey = Util.TrimAll(lowCaseKey);
            // The note and the key are both lowercased, so note matching ignores case.
            char [] charBuff = aCi.m_Note.m_Value.toLowerCase().toCharArray();
            iMatchValue = noSpaceKey.length < 1 ? 0 : GetMatchValue(noSpaceKey, charBuff, aIsSample, aCi.m_Note,false);
			if (iMatchValue > 0) {
                aCi.SearchResult = aCi.m_Note;
                return iMatchValue + weight;					
			}
		}
		
		// Reaching here means no field produced a positive score.
		return iMatchValue;
	}
	
	/**
	 * Each list entry holds candidate spellings for one word of the name. The key must start at
	 * some entry and then either continue inside the same candidate or jump to the first char of a
	 * later one. Example in advanced mode: entries [zhang], [san] with key "zs". 'z' starts at
	 * entry 0, 's' fails against 'h' and then matches the first char of "san". Both entries are
	 * covered, so the score is 1 << 28 + 1 << 27 + (28 - 2 - 0 + 5).
	 */
	private final static int GetPYMatchValueEx(char[] aKey, ArrayList<String[]> aPyList,
			boolean aIsSample,ContactField aSearchField) {
		int iMatchvalue = 0;
		int iMatchcnt = 0;
		int iMatchWord = 0;
		int iPassCnt = 0;
		int iKeylen = aKey.length;
		int iSearchPos = 0;
		int iPyMatchPos = 0;
		String iMatchPy = null;
		int iSrcPyCnt = aPyList.size();
		String[] pyCandidates;
		char cKey;
		char cKeyfirst = aKey[0];
		
		// Each start entry is tried in order until the whole key is consumed or the entries run
		// out.
		while (iMatchcnt != iKeylen && iSearchPos < iSrcPyCnt) {
			pyCandidates = aPyList.get(iSearchPos);
			int iPySearchStart = 0;
			// Only the first candidate whose first char matches is followed; other spellings of
			// that entry are not tried for this start.
			iMatchPy = MatchMultiPYKey(pyCandidates, cKeyfirst, aIsSample);
			if (iMatchPy != null) {
				iMatchcnt = 1;
				iMatchWord = 1;
				iPySearchStart += 1;
				iPyMatchPos = iSearchPos;
				
				int iKeyindex = 1;
				while (iKeyindex < iKeylen) {
					cKey = aKey[iKeyindex];
					// Continuing inside the current candidate takes priority, e.g. key "zh"
					// consumes the first two chars of "zhang".
					if (MatchPYKey(iMatchPy, iPySearchStart, cKey, aIsSample)) {
						iMatchcnt += 1;
						iPySearchStart += 1;
						iKeyindex++;
						continue;
					}
					// Continue the match on the next word, skipping blank words
					iPyMatchPos++;
					// Running out of entries leaves iMatchcnt short, so this start fails.
					if (iPyMatchPos >= iSrcPyCnt) {
						break;
					}
					pyCandidates = aPyList.get(iPyMatchPos);
					// Entries whose first candidate is a single space are skipped, and each skip
					// adds to both iMatchWord and iPassCnt. That lowers the tail score by 2 per
					// blank.
					while ((0 == pyCandidates[0].compareTo(" ")) && (iPyMatchPos < iSrcPyCnt)) {
						iMatchWord += 1;
						iPassCnt++;
						iPyMatchPos += 1;
						if (iPyMatchPos < iSrcPyCnt) {
							pyCandidates = aPyList.get(iPyMatchPos);
						}
					}
					
					iPySearchStart = 0;
					// After a jump, the next key char must match the first char of some candidate
					// of the new entry.
					iMatchPy = MatchMultiPYKey(pyCandidates, cKey, aIsSample);	
					if (iMatchPy == null) {
						break;
					}
					iMatchWord += 1;
					iMatchcnt += 1;	
					iPySearchStart += 1;
					iKeyindex++;
				}
				// Breaking here keeps iSearchPos at the start entry, which becomes the recorded
				// span start.
				if (iMatchcnt == iKeylen) {
					break;
				}
			}
			iSearchPos++;
		}
		
		if ( iMatchcnt == iKeylen) {
			aSearchField.mActiveInfoStartPos = iSearchPos;
			// The span is end-exclusive in entries: start entry up to one past the last entry
			// touched.
			aSearchField.mActiveInfoEndPos = iPyMatchPos + 1;
			// Bonus when the match covers every entry, blanks included.
			if (iSrcPyCnt == iMatchWord){
				iMatchvalue = 1 << KMAX_SEARCH_LEN;					
			}
			int weight1 = 1;
			// Earlier start entries set higher bits: start 0 adds 1 << 27, start 1 adds 1 << 26.
			iMatchvalue += weight1 << (KMAX_SEARCH_LEN - iSearchPos - 1);
			// Fewer words touched and fewer blanks skipped give a slightly higher tail.
			iMatchvalue += KMAX_SEARCH_LEN - iMatchWord - iPassCnt + KMAX_WEIGHT;
		}
			
		return iMatchvalue;
	}
	
	/**
	 * Returns the first spelling in array order whose first char matches the key char, or null if
	 * none does.
	 */
	private final static String MatchMultiPYKey(String[] aMultiPyArray, char aKeyFirst, boolean aIsSample) {
		String iResult = null;
		
		for (String multiple_pyStr : aMultiPyArray) {
			if (MatchPYKey(multiple_pyStr,0,aKeyFirst,aIsSample)) {
				iResult = multiple_pyStr;
				break;
			}
		}	
		return iResult;		
	}
	
	/**
	 * A null spelling never matches. Simple mode reads mKeyTableStr, so it relies on the table
	 * already being built.
	 */
	private final static boolean MatchPYKey(String aStrPY, int aSearchStart, char cKey, boolean aIsSimple) {
		boolean bMatch = false;
		if (aStrPY == null) {
			return bMatch;
		}
		char[]charbuff = aStrPY.toCharArray();	
		
		if (aIsSimple) {
			bMatch = MatchPYKeySimple(charbuff,aSearchStart,cKey,mKeyTableStr);
		} else  {	
			bMatch = MatchPYKeyDirect(charbuff,aSearchStart,cKey);
		}		
		return bMatch;
	}
	
	private final static boolean MatchPYKeySimple(char [] aStrPY, 
			int aSearchStart, char cKey, char[][] keyMap) {

		boolean bMatch = false;
		// A start past the end of the spelling means the key char has no char to match.
		if (aSearchStart >= aStrPY.length) {
			return bMatch;
		}

		// A digit key selects its keypad row, and the char matches if it appears in any of the
		// row's 18 slots. Any other key must equal the char exactly.
		int index = cKey - '0';
		char ckeymap;
		char c = aStrPY[aSearchStart];
		if (index >= 0 && index <= 9)
		{
			char [] cKeyStr = keyMap[index];
			int ikeystrlen = cKeyStr.length;
			for (int i = 0; i < ikeystrlen; i++) {
			    ckeymap = cKeyStr[i];
				if ( ckeymap == c) {
					bMatch = true;
					break;
				}	
			}
			
		} else if (c == cKey) {
			bMatch = true;			
		}	
		return bMatch;
	}
	
	private final static boolean MatchPYKeyDirect(char [] aStrPY, int aSearchStart, char cKey) {
		boolean bMatch = false;
		if (aSearchStart >= aStrPY.length) {
			return bMatch;
		}
		
		char c = aStrPY[aSearchStart];
		// Matches exact equality, or a char 32 code units below the key, e.g. 'Z' (90) in the
		// spelling matches key 'z' (122).
		if(cKey == c || c + 32 == cKey)
		{
			return true;			
		}
							
		bMatch = false;
		return bMatch;
	}
	
	/**
	 * Finds the first position where the key matches the source, allowing separators inside the
	 * matched span, and returns 0 if none. Example in advanced mode: key "ann" in "anna" matches
	 * at 0. That gives 1 << 27 = 134217728 plus tail 28 - 4 + 5 = 29, so 134217757. In "joanna" it
	 * matches at 2, giving 1 << 25 plus 27.
	 */
	private final static int GetMatchValue(char[] aKey, char[] aSrcStr, boolean aIsSimple, ContactField aSearchField,
            boolean aIsPhoneNumber) {

		int iMatchvalue = 0;
		int iMatchcnt = 0;
		int ipassCnt = 0;
		char cKey;	
		char cKeyfirst;
		int iKeylen = aKey.length;
		// Keys longer than 28 chars are matched only on their first 28.
		if (iKeylen > KMAX_SEARCH_LEN) {
			iKeylen = KMAX_SEARCH_LEN;
		}		
		int iSearchPos = 0;		
		int iSrcStrlen = aSrcStr.length;
		cKeyfirst = aKey[0];
			
		// Start positions stop once fewer source chars remain than key chars, so a key longer than
		// the source never matches.
		while ( (iMatchcnt != iKeylen) &&
		        (iSearchPos + iKeylen <= iSrcStrlen) ) {
			int i = 1;
			int iKeyindex = 1;
			ipassCnt = 0;
			char c = aSrcStr[iSearchPos];
			if (MatchKey(c, cKeyfirst, aIsSimple, mKeyTableStr)) {
			    iMatchcnt = 1;
				// Extends the match from the next source char until the key is consumed. Any
				// mismatch resets iMatchcnt and moves on to the next start.
				while ( ((i+iSearchPos) < iSrcStrlen) && (iKeyindex < iKeylen) ) {
					c = aSrcStr[iSearchPos+i];
					// separators are skipped but counted in the match length
					if (c == '-' || c == ' ' || c == '('
					    || c == ')' || c == '/') {
						// Example: key "5551234" against "555-1234" gives iMatchcnt 8 with
						// ipassCnt 1, which passes the check below.
						iMatchcnt += 1;
						ipassCnt += 1;
						i++;
						continue;
					}
					cKey = aKey[iKeyindex];
					if (MatchKey(c, cKey, aIsSimple, mKeyTableStr)) {
					    iMatchcnt += 1;
						iKeyindex += 1;
						i += 1;
					} else {
					    iMatchcnt  = 0;
						break;					
					}				
				}
				// Success requires every key char matched; skipped separators are added on both
				// sides of the comparison.
				if (iMatchcnt == iKeylen + ipassCnt) {
					break;
				}
			}
			iSearchPos++;
		}
		
		if ( iMatchcnt == iKeylen + ipassCnt) {
			aSearchField.mActiveInfoStartPos = iSearchPos;
			// The end includes skipped separators, so in the "555-1234" example the span is 0 to
			// 8.
			aSearchField.mActiveInfoEndPos = iSearchPos +iMatchcnt;
			int iValue = 1;
			// Full-length bonus when the source has exactly as many chars as the used key length.
			if (iSrcStrlen == iKeylen) {
				iMatchvalue = iValue << KMAX_SEARCH_LEN;	
			}
			// The max keeps the shift non-negative for starts at or beyond position 27, which then
			// all add 1.
			iMatchvalue += iValue << Math.max(0, KMAX_SEARCH_LEN - iSearchPos - 1);
			// Shorter fields score a little higher; the max keeps this term from going negative
			// for fields longer than 33 chars.
			iMatchvalue += Math.max(0, KMAX_SEARCH_LEN - iSrcStrlen + KMAX_WEIGHT);
		}
		
		return iMatchvalue;
	}
	
	/**
	 * The native matcher fills item, and the span is copied to the field only on a positive value.
	 */
	private final static int GetMatchValueNdk(String aKey, ArrayList<String[]> aPyList,
            boolean aIsSample,ContactField aSearchField) {
	    SearchResultItem item = new SearchResultItem();
	    NdkPySearch.GetPYMatchValueEx(aKey, aPyList, item, aIsSample, 0);
	    if (item.mMatchValue > 0) {
	        aSearchField.mActiveInfoStartPos = item.mMatchPos;
	        aSearchField.mActiveInfoEndPos = item.mMatchPos + item.mMatchWords;	        
	    }
	    return item.mMatchValue;	    
	}
	
	/**
	 * A digit key selects its keypad row, and the scan stops at the first zero slot, which marks
	 * the end of that row's text. Example with the default table: key '2' matches '2', 'a' or 'C'
	 * but not 'd'. A non-digit key must equal the char.
	 */
	private final static boolean MatchSimpleKey(char c, char cKey, char[][] keyMap) {
		boolean bMatch = false;			
		char [] cKeyStr;
		char ckeymap;
		
		int index = cKey - '0';
		if (index >= 0 && index <= 9) {
			cKeyStr = keyMap[index];
			int ikeystrlen = cKeyStr.length;
			for (int i = 0; i < ikeystrlen; i++) {
				ckeymap = cKeyStr[i];
				if ( ckeymap == c) {
					bMatch = true;
					return bMatch;
				} else if (ckeymap == 0){
				    return bMatch;
				}
			}
		} else if (c == cKey) {
			bMatch = true;			
		}
		return bMatch;		
	}
	
	private final static boolean MatchKey(char c, char cKey, boolean aIsSimple, char[][] keyMap) {
	    // Simple mode uses the keypad table; advanced mode needs exact char equality.
	    return !aIsSimple ? MatchDirectKey(c, cKey) : MatchSimpleKey(c, cKey, keyMap);
	}
	
	private final static boolean MatchDirectKey(char c, char cKey) {
	    return c == cKey;
	}
	
	/**
	 * Returns the score of the first field, in list order, that matches, and points the contact's
	 * SearchResult at it. Returns 0 when none does.
	 */
	private final static int SearchFieldListEx(List<ContactField> aFieldList, char[] aKey,
			ContactInfo aContactInfo, boolean aIsPhoneNumber) {
		int matchValue = 0;
		ContactField cf;
		if (aFieldList != null) {
			char[] charBuff;
			String strValue;	
			for (int i = 0; i < aFieldList.size(); i++) {
				cf = aFieldList.get(i);
				strValue = cf.m_Value;
				if (strValue != null) {
					// Only the field is lowercased here; callers pass the key in the case they
					// want compared.
					charBuff = strValue.toLowerCase().toCharArray();
					// Always direct matching, whatever the caller's mode, so in simple search
					// typed digits meet the digits of a number or address as they are.
					matchValue = GetMatchValue(aKey, charBuff, false, cf,aIsPhoneNumber);
					if(matchValue > 0) {
						aContactInfo.SearchResult = cf;
						return matchValue;
					}
				}				
			}
		}
		return matchValue;
	}
	
}
