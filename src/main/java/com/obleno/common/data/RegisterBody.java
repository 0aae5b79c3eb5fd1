/*
 * Mutable form body whose setters fill the contact, name, password, account type, sex, brand and
 * channel fields. Every stored field has a matching getter and setter. Device and platform have
 * only getters and no backing fields, so they cannot be changed.
 */
package com.obleno.common.data;

/** What the register form sends; device and platform are those of this Android app. */
public class RegisterBody {
    /**
     * Cellphone and Email are separate fields, and either one stays null if its setter is never
     * called.
     */
    private String Cellphone;
    private String Email;
    /**
     * AutoActive is false until set, and the int fields below stay 0 until set.
     */
    private boolean AutoActive;
    private String Name;
    private int AccountType;
    private String Password;
    private int Sex;
    private int Brand;
    private String Channel;

    public String getCellphone() {
        return Cellphone;
    }

    public void setCellphone(String Cellphone) {
        this.Cellphone = Cellphone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public boolean isAutoActive() {
        return AutoActive;
    }

    public void setAutoActive(boolean AutoActive) {
        this.AutoActive = AutoActive;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getAccountType() {
        return AccountType;
    }

    public void setAccountType(int AccountType) {
        this.AccountType = AccountType;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int Sex) {
        this.Sex = Sex;
    }

    public int getBrand() {
        return Brand;
    }

    public void setBrand(int Brand) {
        this.Brand = Brand;
    }

    public String getChannel() {
        return Channel;
    }

    public void setChannel(String Channel) {
        this.Channel = Channel;
    }

    /**
     * Always returns the constant 2 for every instance. getPlatform works the same way.
     */
    public int getDevice() {
        return 2;
    }

    public int getPlatform() {
        return 2;
    }
}
