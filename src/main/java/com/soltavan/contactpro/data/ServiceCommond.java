package com.soltavan.contactpro.data;

public class ServiceCommond {
    /**
     * Each updated/updating pair differs in its low digit, so comparing by value can
     * tell them apart.
     */
    public  int KContactUpdated = 0x00000000;
    public  int KContactUpdating = 0x00000001;
    public  int KGroupUpdated = 0x00000010;
    public  int KGroupUpdatint = 0x00000011;
    public  int KCallLogUpdated = 0x00000020;
    public  int KCallLogUpdatint = 0x00000021;
}
