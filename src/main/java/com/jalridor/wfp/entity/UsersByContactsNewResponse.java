/*
 * Holds the reply to a contact-matching lookup. A status, an item count, a message and a success
 * flag wrap a list of ContactMsgNew entries, and each entry may carry one ChatMsg. The classes
 * only store values through getters and setters; nothing here computes, validates or copies.
 * ContactMsgNew and ChatMsg are non-static inner classes, so code that builds them directly needs
 * an enclosing UsersByContactsNewResponse instance, as in outer.new ContactMsgNew(). Every field
 * starts as null, or false for the booleans, until its setter assigns it.
 */
package com.jalridor.wfp.entity;

import java.util.List;

/**
 * Outer wrapper: status and message are free text, and isSuccess is the only typed outcome flag.
 */
public class UsersByContactsNewResponse
{
    private String           status;
    /**
     * The item count is kept as text, not a number, and nothing here ties it to items.size(). A
     * caller that needs the real count must read the list itself.
     */
    private String           itemCount;
    /**
     * The list of matched contacts stays null until setItems is called, so readers must handle
     * null as well as an empty list.
     */
    private List<ContactMsgNew> items;
    private String           message;
    /**
     * The field is named isSuccess, but its accessors are isSuccess() and setSuccess(), so
     * bean-style tools see a property called success.
     */
    private boolean          isSuccess;
    
    public String getStatus()
    {
        return status;
    }
    
    public void setStatus( String status )
    {
        this.status = status;
    }
    
    public String getItemCount()
    {
        return itemCount;
    }
    
    public void setItemCount( String itemCount )
    {
        this.itemCount = itemCount;
    }
    
    public List<ContactMsgNew> getItems()
    {
        return items;
    }
    
    /**
     * Stores the given list reference itself, so later changes to that list show through getItems.
     */
    public void setItems(List<ContactMsgNew> items){
        this.items = items;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public void setMessage( String message )
    {
        this.message = message;
    }
    
    public boolean isSuccess()
    {
        return isSuccess;
    }
    
    public void setSuccess( boolean isSuccess )
    {
        this.isSuccess = isSuccess;
    }
    
    /**
     * One matched entry: the found user's profile fields (ids, names, phone, email, picture
     * references, birth date, gender), an isFriend flag, and a group of your_ fields whose shapes
     * match a UsersByContactsRequest.MobileContact.
     */
    public class ContactMsgNew
    {
        private String           docId;
        private String           id_user;
        private String           username;
        private String           surname;
        private String           firstname;
        private String           publishedname;
        private String           mobilenum;
        private String           selfdesc;
        private String           statusmessage;
        private String           livinglocname;
        private String           personalemail;
        private String           picwfemltableid;
        private String           bkgdwfemltableid;
        /**
         * Birth date, gender and the other profile values are plain strings. No format is parsed
         * or checked here, so any conversion happens in the code that reads them.
         */
        private String           dob;
        private String           gender;
        private boolean          isFriend;
        /**
         * These four your_ fields line up with MobileContact's contact_id, name, personalemails
         * and mobilenums: one id and one name, but lists for emails and numbers.
         */
        private String           your_contact_id;
        private String           your_name;
        private List<String> your_personalemails;
        private List<String> your_mobilenums;
        /**
         * contact_indexes and contact_ids are separate lists. Nothing here keeps them the same
         * length or in step with each other.
         */
        private List<String> contact_indexes;
        private List<String> contact_ids;
        /**
         * profilePicUrl, backgroundPicUrl and profilePic are separate fields with separate
         * accessors, and setting one never changes another.
         */
        private String           profilePicUrl;
        private String           backgroundPicUrl;
        private String viewUserName;
        /**
         * An optional chat summary for this contact; it stays null until setChat is called.
         */
        private ChatMsg          chat;

        private String   profilePic;
        
        public String getProfilePic()
        {
            return profilePic;
        }
        
        public void setProfilePic( String profilePic )
        {
            this.profilePic = profilePic;
        }
        
        public String getDocId()
        {
            return docId;
        }
        
        public void setDocId( String docId )
        {
            this.docId = docId;
        }
        
        public String getId_user()
        {
            return id_user;
        }
        
        public void setId_user( String id_user )
        {
            this.id_user = id_user;
        }
        
        public String getUsername()
        {
            return username;
        }
        
        public void setUsername( String username )
        {
            this.username = username;
        }
        
        public String getSurname()
        {
            return surname;
        }
        
        public void setSurname( String surname )
        {
            this.surname = surname;
        }
        
        public String getFirstname()
        {
            return firstname;
        }
        
        public void setFirstname( String firstname )
        {
            this.firstname = firstname;
        }
        
        public String getPublishedname()
        {
            return publishedname;
        }
        
        public void setPublishedname( String publishedname )
        {
            this.publishedname = publishedname;
        }
        
        public String getMobilenum()
        {
            return mobilenum;
        }
        
        public void setMobilenum( String mobilenum )
        {
            this.mobilenum = mobilenum;
        }
        
        public String getSelfdesc()
        {
            return selfdesc;
        }
        
        public void setSelfdesc( String selfdesc )
        {
            this.selfdesc = selfdesc;
        }
        
        public String getStatusmessage()
        {
            return statusmessage;
        }
        
        public void setStatusmessage( String statusmessage )
        {
            this.statusmessage = statusmessage;
        }
        
        public String getLivinglocname()
        {
            return livinglocname;
        }
        
        public void setLivinglocname( String livinglocname )
        {
            this.livinglocname = livinglocname;
        }
        
        public String getPersonalemail()
        {
            return personalemail;
        }
        
        public void setPersonalemail( String personalemail )
        {
            this.personalemail = personalemail;
        }
        
        public String getPicwfemltableid()
        {
            return picwfemltableid;
        }
        
        public void setPicwfemltableid( String picwfemltableid )
        {
            this.picwfemltableid = picwfemltableid;
        }
        
        public String getBkgdwfemltableid()
        {
            return bkgdwfemltableid;
        }
        
        public void setBkgdwfemltableid( String bkgdwfemltableid )
        {
            this.bkgdwfemltableid = bkgdwfemltableid;
        }
        
        public String getDob()
        {
            return dob;
        }
        
        public void setDob( String dob )
        {
            this.dob = dob;
        }
        
        public String getGender()
        {
            return gender;
        }
        
        public void setGender( String gender )
        {
            this.gender = gender;
        }
        
        public List<String> getContact_indexes()
        {
            return contact_indexes;
        }
        
        public void setContact_indexes(List<String> contact_indexes){
            this.contact_indexes = contact_indexes;
        }
        
        public List<String> getContact_ids()
        {
            return contact_ids;
        }
        
        public void setContact_ids(List<String> contact_ids){
            this.contact_ids = contact_ids;
        }
        
        /**
         * As with isSuccess, the accessor pair isFriend()/setFriend() exposes a bean property
         * named friend. It defaults to false.
         */
        public boolean isFriend()
        {
            return isFriend;
        }
        
        public void setFriend( boolean isFriend )
        {
            this.isFriend = isFriend;
        }
        
        public String getYour_contact_id()
        {
            return your_contact_id;
        }
        
        public void setYour_contact_id( String your_contact_id )
        {
            this.your_contact_id = your_contact_id;
        }
        
        public String getYour_name()
        {
            return your_name;
        }
        
        public void setYour_name( String your_name )
        {
            this.your_name = your_name;
        }
        
        public List<String> getYour_personalemails()
        {
            return your_personalemails;
        }
        
        public void setYour_personalemails(List<String> your_personalemails){
            this.your_personalemails = your_personalemails;
        }
        
        public List<String> getYour_mobilenums()
        {
            return your_mobilenums;
        }
        
        public void setYour_mobilenums(List<String> your_mobilenums){
            this.your_mobilenums = your_mobilenums;
        }

        
        public ChatMsg getChat()
        {
            return chat;
        }
        
        public void setChat( ChatMsg chat )
        {
            this.chat = chat;
        }
        
        public String getProfilePicUrl()
        {
            return profilePicUrl;
        }
        
        public void setProfilePicUrl( String profilePicUrl )
        {
            this.profilePicUrl = profilePicUrl;
        }
        
        public String getBackgroundPicUrl()
        {
            return backgroundPicUrl;
        }
        
        public void setBackgroundPicUrl( String backgroundPicUrl )
        {
            this.backgroundPicUrl = backgroundPicUrl;
        }

        public String getViewUserName()
        {
            return viewUserName;
        }

        public void setViewUserName( String viewUserName )
        {
            this.viewUserName = viewUserName;
        }
    }
    
    /**
     * Summary of the latest chat activity tied to a contact: ids of the last entries, the entry
     * date, and the form and worker group ids. last_enterdate is an unparsed string, so ordering
     * or date formatting is left to the code that reads it.
     */
    public class ChatMsg
    {
        private String last_wfemltableid;
        private String last_crmk;
        private String last_enterdate;
        private String formdocid;
        private String workergroupid;
        private String last_forumnoteid;
        
        public String getWorkergroupid()
        {
            return workergroupid;
        }
        
        public void setWorkergroupid( String workergroupid )
        {
            this.workergroupid = workergroupid;
        }
        
        public String getFormdocid()
        {
            return formdocid;
        }
        
        public void setFormdocid( String formdocid )
        {
            this.formdocid = formdocid;
        }
        
        public String getLast_enterdate()
        {
            return last_enterdate;
        }
        
        public void setLast_enterdate( String last_enterdate )
        {
            this.last_enterdate = last_enterdate;
        }
        
        public String getLast_crmk()
        {
            return last_crmk;
        }
        
        public void setLast_crmk( String last_crmk )
        {
            this.last_crmk = last_crmk;
        }
        
        public String getLast_forumnoteid()
        {
            return last_forumnoteid;
        }
        
        public void setLast_forumnoteid( String last_forumnoteid )
        {
            this.last_forumnoteid = last_forumnoteid;
        }
        
        public String getLast_wfemltableid()
        {
            return last_wfemltableid;
        }
        
        public void setLast_wfemltableid( String last_wfemltableid )
        {
            this.last_wfemltableid = last_wfemltableid;
        }
    }
}
