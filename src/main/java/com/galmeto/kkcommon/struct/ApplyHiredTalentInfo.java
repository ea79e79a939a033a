/*
 * Serializable form of a talent application: contact details, city and agency ids, an identity
 * image, and a paymentType with bank and payment account fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ApplyHiredTalentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String phone;
    public long cityId;
    public String email;
    public String nationalId;
    public String idImageUrl;
    public long agencyId;
    public String address;
    public int paymentType;
    public String bankAccount;
    public String bankNumber;
    public String bankImageUrl;
    public String paymentAccount;
}
