/*
 * Holds a list of users with their latest chat state, plus a success flag. UserInfo is a
 * non-static inner class, so direct construction needs an enclosing UsersGroupResponse. The code
 * only stores the values it is given.
 */
package com.jalridor.wfp.entity;

import java.util.List;

public class UsersGroupResponse
{
    /**
     * Null until setTotalList is called; for readers, a null list and an empty list are different
     * states.
     */
    private List<UserInfo> totalList;
    /**
     * The accessors isSuccess()/setSuccess() expose a bean property named success, which defaults
     * to false.
     */
    private boolean        isSuccess;
    
    public List<UserInfo> getTotalList()
    {
        return totalList;
    }
    
    public void setTotalList(List<UserInfo> totalList){
        this.totalList = totalList;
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
     * One user row: ids, names, an icon reference, and the time and text of the last chat, all as
     * strings.
     */
    public class UserInfo
    {
        private String id_user;
        private String docId;
        private String userName;
        private String publishedname;
        private String icon;
        /**
         * The chat time stays as text, so sorting rows by time or formatting them is up to
         * callers.
         */
        private String lastChatTime;
        private String lastChatMessage;
        /**
         * The accessors isSeen()/setSeen() expose a bean property named seen, which starts as
         * false.
         */
        private boolean isSeen;

        public String getId_user()
        {
            return id_user;
        }

        public void setId_user( String id_user )
        {
            this.id_user = id_user;
        }

        public String getUserName()
        {
            return userName;
        }

        public void setUserName( String userName )
        {
            this.userName = userName;
        }

        public String getPublishedname()
        {
            return publishedname;
        }

        public void setPublishedname( String publishedname )
        {
            this.publishedname = publishedname;
        }

        public String getDocId()
        {
            return docId;
        }
        
        public void setDocId( String docId )
        {
            this.docId = docId;
        }
        
        public String getIcon()
        {
            return icon;
        }
        
        public void setIcon( String icon )
        {
            this.icon = icon;
        }
        
        public String getLastChatTime()
        {
            return lastChatTime;
        }
        
        public void setLastChatTime( String lastChatTime )
        {
            this.lastChatTime = lastChatTime;
        }
        
        public String getLastChatMessage()
        {
            return lastChatMessage;
        }
        
        public void setLastChatMessage( String lastChatMessage )
        {
            this.lastChatMessage = lastChatMessage;
        }
        
        public boolean isSeen()
        {
            return isSeen;
        }
        
        public void setSeen( boolean isSeen )
        {
            this.isSeen = isSeen;
        }
        
    }
    
}
