/*
 * Public-field holder for a payment account's numeric id, name and account string.
 */
package com.oblalor.jianzhi.domain.ucenter;

public class PaymentAccount {

    public long id;
    public String name;
    public String account;
}
