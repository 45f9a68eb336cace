/*
 * Reads and changes Android contact groups, group memberships and starred (favorite) flags through
 * one ContentResolver held by a lazily created shared instance. Group rows come from
 * ContactsContract.Groups, and memberships come from Data rows of the GroupMembership MIME type,
 * whose DATA1 column holds the group row id. getGroupList, getGroupMember and getGroupInfo refill
 * lists that the instance keeps and returns, so each call clears what an earlier call handed out.
 * getGroup only searches the list left by the last getGroupList. Write methods report success as a
 * boolean or a -1 id instead of throwing, and each batch method sends one applyBatch per attempt.
 */
package com.soltavan.contactpro.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;

import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.JbLog;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupOperater {

    /**
     * Shared instance, created by the first getInstance call; nothing shown here ever replaces it.
     */
    private static GroupOperater mSysContactGroupOperater = null;

    /**
     * Projection for membership Data rows: index 0 is the aggregate contact id, and index 1
     * (DATA1) holds the group row id for GroupMembership rows. That is why the readers take the
     * group id from column 1.
     */
    private static final String[] PEOPLE_PROJECTION = new String[] { 
        ContactsContract.Data.CONTACT_ID,
        ContactsContract.Data.DATA1
    };

    private static final String[] Phone_PROJECTION = new String[] {        
    };

    /**
     * Column order matters: getGroupList and getGroupInfo read these by position, 0 to 5, into the
     * matching GroupInfo fields.
     */
    private static final String[] GROUPS_PROJECTION = new String[] { 
        ContactsContract.Groups._ID,                  /* 0 */  
        ContactsContract.Groups.TITLE,                /* 1 */
        ContactsContract.Groups.ACCOUNT_NAME,         /* 2 */
        ContactsContract.Groups.ACCOUNT_TYPE,         /* 3 */
        ContactsContract.Groups.SYSTEM_ID,            /* 4 */
        ContactsContract.Groups.GROUP_VISIBLE         /* 5 */
    };

    protected ContentResolver mContentResolver = null;  
    /**
     * Cache refilled by getGroupList and searched by getGroup; it stays null until the first
     * getGroupList call.
     */
    protected ArrayList<GroupInfo> mGroupArray = null;
    /**
     * Replaced with a new list on each getFavMember call.
     */
    protected ArrayList<ContactInfo> mFavMemberArray = null;
    protected ArrayList<ContactInfo> mNoGroupMemberArray = null;
    /**
     * Reused by getGroupInfo and cleared at the start of each call.
     */
    protected ArrayList<GroupInfo> mContactGroupArray = null;
    
    /**
     * Reused by getGroupMember and cleared at the start of each call; unlike the other lists it is
     * package-private.
     */
    ArrayList<ContactInfo> groupMemberArray = null;
    
    private GroupOperater(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * The resolver argument is used only on the first call. Later calls return the existing
     * instance and ignore their argument.
     */
    public static GroupOperater getInstance(ContentResolver contentResolver) {
        if (null != mSysContactGroupOperater) {
            return mSysContactGroupOperater;
        }
        else {
            mSysContactGroupOperater = new GroupOperater(contentResolver);
            return mSysContactGroupOperater;
        }
    }

    /**
     * Queries every group row whose deleted flag is 0 and rebuilds mGroupArray from the result. On
     * a null cursor, or on any exception while reading, it returns whatever was read so far. That
     * list can be empty but is never null.
     */
    public ArrayList<GroupInfo> getGroupList() { 
        if (null == mGroupArray) {
            mGroupArray = new ArrayList<GroupInfo>();
        }
        mGroupArray.clear();

        GroupInfo groupInfo = null;
        Cursor cu = null;        
        try {
            cu = mContentResolver.query(ContactsContract.Groups.CONTENT_URI, 
                    GROUPS_PROJECTION, "deleted=" + String.valueOf(0), 
                    null, null);            

            if (null == cu)
                return mGroupArray;

            if (cu.moveToFirst()) {
                do {
                    groupInfo = new GroupInfo();
                    groupInfo.nGroupId = cu.getInt(0);                                        
                    groupInfo.strGroupName = cu.getString(1);                    
                    groupInfo.strAccountName = cu.getString(2);
                    groupInfo.strAccountType = cu.getString(3);
                    groupInfo.strSystemId = cu.getString(4);                    
                    groupInfo.nIsVisible = cu.getInt(5);                   
                    mGroupArray.add(groupInfo);
                }while(cu.moveToNext());
            }           
            cu.close();
        }catch (Exception e) {
            // Closes the cursor on the error path too, because the close on the normal path is
            // skipped when reading throws.
            if (null != cu) {
                cu.close();
            }
        }
        return mGroupArray;
    }

    /**
     * Loads every group membership row across all contacts into one list of contact id and group
     * id pairs. Only exact repeats are dropped. Example: rows (5,2), (5,3), (5,2) give two
     * entries, (5,2) and (5,3).
     */
    public ArrayList<ContactInfo> getGroupMember() {
        
        if (this.groupMemberArray == null) {
            this.groupMemberArray = new ArrayList<ContactInfo>();
        }
        else {
            this.groupMemberArray.clear();
        }

        ContactInfo groupMemberInfo = null;
        Cursor cu = mContentResolver.query(ContactsContract.Data.CONTENT_URI, PEOPLE_PROJECTION, 
                ContactsContract.Data.MIMETYPE + "=" + "'" + GroupMembership.CONTENT_ITEM_TYPE + "'", 
                null, null);       

        // A null cursor returns the list already cleared, so callers see it empty rather than
        // holding data from the previous call.
        if (null == cu)
            return this.groupMemberArray;

        if (cu.moveToFirst()) {
            do {
                groupMemberInfo = new ContactInfo();
                groupMemberInfo.m_Contactid = cu.getInt(0);
                groupMemberInfo.m_GroupId = cu.getInt(1);

                // A contact may have more than one group id
                if (!isExistList(this.groupMemberArray, groupMemberInfo))
                    this.groupMemberArray.add(groupMemberInfo);
            }while(cu.moveToNext());
        }
        cu.close();

        return this.groupMemberArray;
    }
    
    /**
     * Linear scan for an entry with the same contact id and group id. Each row added in
     * getGroupMember scans the whole list, so the work grows with the square of the membership
     * count.
     */
    private boolean isExistList(ArrayList<ContactInfo> contactList, ContactInfo contactInfo) {
     
        Iterator<ContactInfo> iter = contactList.iterator();
        ContactInfo contactExit = null;
        boolean bFlag = false;
        
        while(iter.hasNext()) {
            contactExit = iter.next();
            if ((contactExit.m_Contactid == contactInfo.m_Contactid) && 
                    (contactExit.m_GroupId == contactInfo.m_GroupId)) {
                bFlag = true;
                break;
            }
        }
        return bFlag;
    }

    /**
     * Searches only the list from the last getGroupList, without querying the provider. It returns
     * null if getGroupList has not run or the id is absent, and the first match if ids repeat.
     */
    public GroupInfo getGroup(int nGroupId) {  
        if (null == mGroupArray)
            return null;

        Iterator<GroupInfo> iter = mGroupArray.iterator();
        GroupInfo groupInfo = null;        
        while(iter.hasNext()){
            groupInfo = iter.next();
            if (nGroupId == groupInfo.nGroupId)
                return groupInfo;
        }
        return null;
    }

    /**
     * Inserts a group row titled strName and returns its row id, parsed from the URI the insert
     * returns. It returns -1 if the insert returns null or throws SQLException. With a non-null
     * account name the account type is fixed to com.google; with null, no account columns are set.
     */
    public long addGroup(String strName, String strAccountName) {
        Uri uri = null;   
        ContentValues groupValues = new ContentValues();   
        if (null != strAccountName) {
            groupValues.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.google");
            groupValues.put(ContactsContract.Groups.ACCOUNT_NAME, strAccountName);
        }         
        groupValues.put(ContactsContract.Groups.TITLE, strName);
        try{
            uri = mContentResolver.insert(ContactsContract.Groups.CONTENT_URI, groupValues);   
        } catch(SQLException e) { 
        }         
        return ((null != uri)? ContentUris.parseId(uri) : -1);            
    }

    /**
     * Deletes the group row with this _id and returns true only if the provider reports at least
     * one row deleted. An SQLException leaves delNum at -1, so the result is false.
     */
    public boolean delGroup(int nGroupId) {
        int delNum = -1;        
        try{
            delNum = mContentResolver.delete(ContactsContract.Groups.CONTENT_URI, "_id=?", 
                    new String[]{String.valueOf(nGroupId)});
        } catch(SQLException e) {
        }  
        return ((0 >= delNum)? false : true);
    }

    /**
     * Adds a membership row after first mapping the aggregate contact id to a raw contact id. Only
     * the first raw contact row returned is used, so a contact made of several raw contacts gets
     * the membership on one of them. Returns false when the cursor is null, no raw contact is
     * found, or the insert fails.
     */
    public boolean addContact2Group(int nContactid, int nGroupId) {
        ContentValues values = new ContentValues();        
        values.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);  
        values.put(GroupMembership.GROUP_ROW_ID, nGroupId);                            
        Cursor rawCursor = mContentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(nContactid) }, null);
        if (null == rawCursor) {
            return false;
        }
        long nRawContactId = -1;
        if (rawCursor.moveToFirst()) {
            nRawContactId = rawCursor.getLong(0);
        }
        rawCursor.close();
        // -1 is the initial value, so still seeing it here means the cursor had no rows.
        if (-1 == nRawContactId) {
            return false;
        }
        values.put(GroupMembership.RAW_CONTACT_ID, nRawContactId);

        Uri datauri = null;
        try {
            datauri = mContentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }catch (SQLException exp) { 
        }
        return (null != datauri);
    }
    
    /**
     * Removes the membership rows that match the MIME type, the group row id and the aggregate
     * contact id together, which covers every raw contact of that contact. Returns true when at
     * least one row was deleted.
     */
    public boolean delContactFromGroup(int nContactid, int nGroupId) {
        int delNum = -1;        
        try{
            delNum = mContentResolver.delete(ContactsContract.Data.CONTENT_URI, 
                    ContactsContract.Data.MIMETYPE + "=" + "'" + GroupMembership.CONTENT_ITEM_TYPE + "'" 
                    + " and " + GroupMembership.GROUP_ROW_ID + "=" + String.valueOf(nGroupId) 
                    + " and " + ContactsContract.Data.CONTACT_ID + "=" + String.valueOf(nContactid), 
                    null);
        } catch(SQLException e){
        }
        return ((0 < delNum)? true : false);    
    }

    /**
     * Renames the group by updating TITLE on the row with this _id; returns true when at least one
     * row changed.
     */
    public boolean updateGroup(int nGroupId, String strNewName) {
        int updateNum = -1;
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, strNewName);
        try {
            updateNum = mContentResolver.update(ContactsContract.Groups.CONTENT_URI, 
                    values, ContactsContract.Groups._ID + "=" + String.valueOf(nGroupId), null); 
        }catch (SQLException e) {
        }
        return ((0 < updateNum)? true : false);    
    }   

    /**
     * Sets STARRED to 1 on the raw contacts of the given contact. The first update uses a
     * selection that starts with the always-false term 1=0 and appends a UNION ALL subselect of
     * raw contact ids from view_raw_contacts. Only if the provider throws SQLException is the
     * plain contact_id selection tried. Returns true when the update that ran changed at least one
     * row.
     */
    public boolean add2Favorites(int nContactid) {
        int iUpdateNum = -1;        
        ContentValues values = new ContentValues();       
        values.put(Contacts.STARRED, 1);
        
        String whereOld = "contact_id="+nContactid;
        String where = "1=0 UNION ALL SELECT _id FROM view_raw_contacts WHERE " + whereOld;
        
        try { 
            iUpdateNum = mContentResolver.update(ContactsContract.RawContacts.CONTENT_URI, values, where, null);            
        }
        catch (SQLException exp) {
            try {
                iUpdateNum = mContentResolver.update(ContactsContract.RawContacts.CONTENT_URI, values, whereOld, null);
            }catch (SQLException pexp) {
                iUpdateNum = -1;
            }
        }

        return (0 >= iUpdateNum)? false : true;           
    }

    /**
     * Mirrors add2Favorites with STARRED set to 0, using the same two selections in the same
     * fallback order.
     */
    public boolean delFromFavorites(int nContactId) {
        int iUpdateNum = -1; 
        boolean bResult = false;
        ContentValues values = new ContentValues();       
        values.put(Contacts.STARRED, 0);
        
        String whereOld = "contact_id="+nContactId;
        String where = "1=0 UNION ALL SELECT _id FROM view_raw_contacts WHERE " + whereOld;

        try { 
            iUpdateNum = mContentResolver.update(ContactsContract.RawContacts.CONTENT_URI, values, where, null);             
        }catch (SQLException exp) {
            try {
                iUpdateNum = mContentResolver.update(ContactsContract.RawContacts.CONTENT_URI, values, whereOld, null);             
            }catch (SQLException pexp) {
                iUpdateNum = -1;
            }
        }

        if (iUpdateNum > 0) {
            bResult = true;
        }
        else {
            bResult = false;
        }
        return bResult;       
    }
    
    /**
     * Lists contacts whose STARRED is 1 as id and display-name pairs, building a fresh list on
     * each call. Unlike getGroupList, a null cursor returns null rather than an empty list.
     */
    public ArrayList<ContactInfo> getFavMember() {
       
        mFavMemberArray = new ArrayList<ContactInfo>();    
        String queryWhereString = Contacts.STARRED + "=" + String.valueOf(1);
        String[] queryProjection = new String[] {Contacts._ID, Contacts.DISPLAY_NAME};   
      
        Cursor cursor = mContentResolver.query(Contacts.CONTENT_URI, 
                queryProjection, 
                queryWhereString, 
                null, null);        
        
        if (cursor == null) {
            return null;    
        }
        
        if (cursor.moveToFirst()) {
            do {
                ContactInfo Info = new ContactInfo();                    
                Info.m_Contactid = cursor.getInt(0);  
              
                Info.m_Name = new ContactField();
                Info.m_Name.m_Type = 31;
                Info.m_Name.m_Value = cursor.getString(1);   
                mFavMemberArray.add(Info);
            }while (cursor.moveToNext());
        }         
        cursor.close();
       
        return mFavMemberArray;
   }

   /**
    * Deletes, in one applyBatch call, the membership rows in group nGroupId for each listed
    * contact. A null list counts as success, and any exception from applyBatch makes the result
    * false.
    */
   public boolean batDelMember(ArrayList<ContactInfo> memberList, int nGroupId) {
      
       if (null == memberList) {
           return true;
           }
         
       ArrayList<ContentProviderOperation> actionList = new ArrayList<ContentProviderOperation>();       
       
       Iterator<ContactInfo> iter = memberList.iterator(); 
       String whereString = null;
       ContactInfo Info = null;
       
       boolean bResult = true;
       
       while(iter.hasNext()) {
           Info = iter.next();
           // Each contact gets its own delete operation, selected by MIME type, group row id and
           // aggregate contact id.
           whereString = ContactsContract.Data.MIMETYPE + "=" + "'" + GroupMembership.CONTENT_ITEM_TYPE + "'" 
           + " and " + GroupMembership.GROUP_ROW_ID + "=" + String.valueOf(nGroupId) 
           + " and " + ContactsContract.Data.CONTACT_ID + "=" + Info.m_Contactid;
           
           actionList.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(whereString, null)
                    .build());
       }
       
        try {
            mContentResolver.applyBatch(ContactsContract.AUTHORITY, actionList); 
        }catch(Exception e) {
            bResult = false;
        }
       return bResult;  
    }  
    
   /**
    * Inserts one membership row per id into group nGroupId in a single applyBatch. Each id is
    * written as RAW_CONTACT_ID exactly as given, with no lookup from contact to raw contact as in
    * addContact2Group. A null list returns true; an exception returns false.
    */
   public boolean batAddMember(ArrayList<Integer> contactIdList, int nGroupId) {

        if (null == contactIdList) {
            return true;
        }

        ArrayList<ContentProviderOperation> actionList = new ArrayList<ContentProviderOperation>();
        Iterator<Integer> iter = contactIdList.iterator();
        boolean bResult = true;

        while (iter.hasNext()) {
            Integer contactID = iter.next();
            actionList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(GroupMembership.GROUP_ROW_ID, nGroupId)
                    .withValue(GroupMembership.RAW_CONTACT_ID, contactID)
                    .build());
        }

        try {
            mContentResolver.applyBatch(ContactsContract.AUTHORITY, actionList);
        } catch (Exception e) {
            bResult = false;
        }
        return bResult;
    }

    /**
     * Stars each listed contact using two parallel batches built in the same loop. The batch with
     * the UNION ALL selection is applied first, and the batch with the plain contact_id selection
     * only if the first throws. Returns false only when both fail.
     */
    public boolean batAddFavMember(ArrayList<Integer> contactIdList) {

        if (null == contactIdList) {
            return true;
        }

        ArrayList<ContentProviderOperation> actionList = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> actionListOld = new ArrayList<ContentProviderOperation>();
        Iterator<Integer> iter = contactIdList.iterator();
        boolean bResult = true;

        while (iter.hasNext()) 
        {
            Integer nID = iter.next();
            String whereOld = "contact_id = " + nID;
            String where = "1=0 UNION ALL SELECT _id FROM view_raw_contacts WHERE " + whereOld;

            actionListOld.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(whereOld, null).withValue(Contacts.STARRED, 1)
                    .build());

            actionList.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(where, null).withValue(Contacts.STARRED, 1)
                    .build());            
        }

        try {
            mContentResolver.applyBatch(ContactsContract.AUTHORITY, actionList);            
        } catch (Exception e) {
            try {
                mContentResolver.applyBatch(ContactsContract.AUTHORITY, actionListOld);
            }catch(Exception e2) {
                bResult = false;    
            }
        }
        return bResult;
    }
   
   /**
    * Uses the same two-batch scheme and fallback as batAddFavMember, but writes STARRED as 0.
    */
   public boolean batDelFavMember(ArrayList<Integer> contactIdList) {
       
       if (null == contactIdList) {
           return true;
       }
       
       ArrayList<ContentProviderOperation> actionList = new ArrayList<ContentProviderOperation>();       
       ArrayList<ContentProviderOperation> actionListOld = new ArrayList<ContentProviderOperation>();
       Iterator<Integer> iter = contactIdList.iterator();         
       boolean bResult = true;
       
       while (iter.hasNext()) 
       {
           Integer nID = iter.next();
           String whereOld = "contact_id = " + nID;
           String where = "1=0 UNION ALL SELECT _id FROM view_raw_contacts WHERE " + whereOld;

           actionListOld.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                   .withSelection(whereOld, null).withValue(Contacts.STARRED, 0)
                   .build());

           actionList.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                   .withSelection(where, null).withValue(Contacts.STARRED, 0)
                   .build());            
       }
       
       try {
           mContentResolver.applyBatch(ContactsContract.AUTHORITY, actionList);
       } catch (Exception e) {
           try {
               mContentResolver.applyBatch(ContactsContract.AUTHORITY, actionListOld);
           }catch(Exception e2) {
               bResult = false;
           }
       }
       
       return bResult;
   }
   
    /**
     * Filters the app-wide contact list from GoContactApp's contact logic, keeping entries whose
     * m_GroupId is -1 and logging each one kept. Returns null when that list is null; otherwise it
     * returns a fresh list on each call.
     */
    public ArrayList<ContactInfo> getNoGroupMember() {
 
        ArrayList<ContactInfo> groupList = GoContactApp.getInstances().GetContactLogic().getContactList();       
        if (groupList == null) {
            return null;
        }
           
        mNoGroupMemberArray = new ArrayList<ContactInfo>();
        ContactInfo noGroupInfo = null;        
        Iterator<ContactInfo> iter = groupList.iterator();       
        
        while (iter.hasNext()) {
            noGroupInfo = iter.next();
            if ( -1 == noGroupInfo.m_GroupId) {
                mNoGroupMemberArray.add(noGroupInfo);
                JbLog.i("GROUP", "getNoGroupMember " + noGroupInfo.m_Contactid + " " + noGroupInfo.m_GroupId);
            } 
        }
        return mNoGroupMemberArray;
   }

    /**
     * Finds the groups of one contact. Each membership Data row for that contact gives a group id
     * from column 1, and a second Groups query per row fetches that group if it is not deleted.
     * Memberships of deleted or missing groups add nothing. A contact with N membership rows
     * causes N group queries. Returns null if the first cursor is null.
     */
    public ArrayList<GroupInfo> getGroupInfo(int nContactId) {

        // To see the group in which the contact is.
        int nGroupId = -1;
        if (null == mContactGroupArray) {
            mContactGroupArray = new ArrayList<GroupInfo>();
        }
        else {
            mContactGroupArray.clear();
        }

        GroupInfo groupInfo = null;
        // Find the group ids of the contact from its group memberships
        Cursor cu = mContentResolver.query(ContactsContract.Data.CONTENT_URI, PEOPLE_PROJECTION,
                ContactsContract.Data.MIMETYPE + "=" + "'" + GroupMembership.CONTENT_ITEM_TYPE + "'"
                        + " and " + ContactsContract.Data.CONTACT_ID + "=" + String.valueOf(nContactId),
                null, null);

        if (null == cu)
            return null;

        if (cu.moveToFirst()) {
            do {
                
                nGroupId = cu.getInt(1);
                
                // Look up the group by its id
                Cursor cuGroup = null;
                cuGroup = mContentResolver.query(ContactsContract.Groups.CONTENT_URI,
                        GROUPS_PROJECTION, "deleted=" + String.valueOf(0) + " and " + ContactsContract.Groups._ID + "=" + nGroupId, null, null);
       
                if (null != cuGroup) {                    
                    if (cuGroup.moveToFirst()) {
                        groupInfo = new GroupInfo();
                        groupInfo.nGroupId = cuGroup.getInt(0);
                        groupInfo.strGroupName = cuGroup.getString(1);
                        groupInfo.strAccountName = cuGroup.getString(2);
                        groupInfo.strAccountType = cuGroup.getString(3);
                        groupInfo.strSystemId = cuGroup.getString(4);
                        groupInfo.nIsVisible = cuGroup.getInt(5);
                        mContactGroupArray.add(groupInfo);
                    }
                }
                // Closed inside the loop, so at most one group cursor is open at a time.
                if (cuGroup != null) {
                    cuGroup.close();
                }
            }while(cu.moveToNext());
        }
        cu.close();

        return mContactGroupArray;
    }    

}
