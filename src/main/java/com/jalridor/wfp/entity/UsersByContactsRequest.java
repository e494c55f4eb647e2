/*
 * Carries the device contacts sent for matching: a list of MobileContact entries, each with an id,
 * a display name and lists of mobile numbers and personal emails. It only stores values; nothing
 * here checks, trims or deduplicates them.
 */
package com.jalridor.wfp.entity;

import java.util.List;

public class UsersByContactsRequest
{
    private List<MobileContact> contacts;
    
    public List<MobileContact> getContacts()
    {
        return contacts;
    }
    
    public void setContacts(List<MobileContact> contacts){
        this.contacts = contacts;
    }
    
    /**
     * Declared static, unlike the inner classes of the response types, so it can be created with
     * new MobileContact() without an enclosing request.
     */
    public static class MobileContact
    {
        private String           contact_id;
        private String           name;
        private List<String> mobilenums;
        private List<String> personalemails;
        
        public String getContact_id()
        {
            return contact_id;
        }
        
        public void setContact_id( String contact_id )
        {
            this.contact_id = contact_id;
        }
        
        
        public String getName()
        {
            return name;
        }
        
        public void setName( String name )
        {
            this.name = name;
        }
        
        public List<String> getMobilenums()
        {
            return mobilenums;
        }
        
        public void setMobilenums( List<String> mobilenums ){
            this.mobilenums = mobilenums;
        }
        
        public List<String> getPersonalemails()
        {
            return personalemails;
        }
        
        public void setPersonalemails( List<String> personalemails ){
            this.personalemails = personalemails;
        }
        
    }
}
