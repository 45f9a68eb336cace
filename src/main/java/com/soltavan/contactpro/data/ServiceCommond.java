package com.soltavan.contactpro.data;

public class ServiceCommond {
    /**
     * The group pair shares 0x10 and the call-log pair shares 0x21, so comparing by value cannot
     * tell them apart.
     */
    public  int KContactUpdated = 0x00000000;
    public  int KContactUpdating = 0x00000001;
    public  int KGroupUpdated = 0x00000010;
    public  int KGroupUpdatint = 0x00000010;
    public  int KCallLogUpdated = 0x00000021;
    public  int KCallLogUpdatint = 0x00000021;
}
