/*
 * Models one permission or menu entry as Gson reads it from JSON, with identifiers, a parent link,
 * a resource name, URLs, display order, image size, status flags and banner URLs. The JSON keys
 * are the field names themselves, including the m prefix and one key written with angle brackets,
 * so the @SerializedName values must stay exactly as they are. Flags arrive as Strings, and
 * isEnabled is the only method that turns one of them into a boolean. Getters and setters are
 * plain field access, so an item can also be built or changed by hand after decoding.
 */
package com.lorvotro.micocacolaandina.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PermissionsItem {

    /**
     * Both ids are boxed Integers, so a missing key leaves null, and unboxing that value into an
     * int throws a NullPointerException.
     */
    @SerializedName("mPermissionItemId")
    @Expose
    private Integer mPermissionItemId;
    /**
     * The parent is referenced here by id and separately by the String field
     * mParentPermissionItem; the two are set independently.
     */
    @SerializedName("mParentPermissionItemId")
    @Expose
    private Integer mParentPermissionItemId;
    @SerializedName("mResourceName")
    @Expose
    private String mResourceName;
    @SerializedName("mUrl")
    @Expose
    private String mUrl;
    @SerializedName("mUrlAppMobile")
    @Expose
    private String mUrlAppMobile;
    @SerializedName("mTarget")
    @Expose
    private String mTarget;
    /**
     * Ordering value for the entry. As a boxed Integer it is null when absent, so any comparison
     * that unboxes it must handle null first.
     */
    @SerializedName("mMenuItemOrder")
    @Expose
    private Integer mMenuItemOrder;
    @SerializedName("mImage")
    @Expose
    private String mImage;
    /**
     * Height and width are boxed too, and each may be null independently of mImage.
     */
    @SerializedName("mImageHeight")
    @Expose
    private Integer mImageHeight;
    @SerializedName("mImageWidth")
    @Expose
    private Integer mImageWidth;
    /**
     * These four flags are String text, not booleans; only mIsEnabled has a helper, isEnabled
     * below, that interprets its value.
     */
    @SerializedName("mIsAuthenticationRequired")
    @Expose
    private String mIsAuthenticationRequired;
    @SerializedName("mIsEnabled")
    @Expose
    private String mIsEnabled;
    @SerializedName("mIsVisible")
    @Expose
    private String mIsVisible;
    @SerializedName("mIsMenu")
    @Expose
    private String mIsMenu;
    @SerializedName("mMenuName")
    @Expose
    private String mMenuName;
    @SerializedName("mParentPermissionItem")
    @Expose
    private String mParentPermissionItem;
    @SerializedName("mSubsistemaId")
    @Expose
    private Integer mSubsistemaId;
    @SerializedName("mBannerUrlMenu")
    @Expose
    private String mBannerUrlMenu;
    @SerializedName("mBannerUrlAccesos")
    @Expose
    private String mBannerUrlAccesos;
    /**
     * The key is matched literally, angle brackets and underscores included. The list starts
     * empty, and Gson keeps that initial value when the key is absent, because it builds the
     * object through the implicit no-argument constructor. Elements are typed Object, so Gson
     * turns each JSON object into a map, each number into a Double and each string into a String;
     * for example, a child with id 5 arrives as a map whose id value is 5.0.
     */
    @SerializedName("<Children>k__BackingField")
    @Expose
    private List<Object> childrenKBackingField = new ArrayList<>();
    /**
     * Typed Object, so any JSON value here is decoded into Gson's generic map, list, number or
     * string form rather than into a typed class.
     */
    @SerializedName("mIDbTransaction")
    @Expose
    private Object mIDbTransaction;
    @SerializedName("mIDbConn")
    @Expose
    private Object mIDbConn;

    /**
     * @return The mPermissionItemId
     */
    public Integer getMPermissionItemId() {
        return mPermissionItemId;
    }

    /**
     * @param mPermissionItemId The mPermissionItemId
     */
    public void setMPermissionItemId(Integer mPermissionItemId) {
        this.mPermissionItemId = mPermissionItemId;
    }

    /**
     * @return The mParentPermissionItemId
     */
    public Integer getMParentPermissionItemId() {
        return mParentPermissionItemId;
    }

    /**
     * @param mParentPermissionItemId The mParentPermissionItemId
     */
    public void setMParentPermissionItemId(Integer mParentPermissionItemId) {
        this.mParentPermissionItemId = mParentPermissionItemId;
    }

    /**
     * @return The mResourceName
     */
    public String getMResourceName() {
        return mResourceName;
    }

    /**
     * @param mResourceName The mResourceName
     */
    public void setMResourceName(String mResourceName) {
        this.mResourceName = mResourceName;
    }

    /**
     * @return The mUrl
     */
    public String getMUrl() {
        return mUrl;
    }

    /**
     * @param mUrl The mUrl
     */
    public void setMUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * @return The mUrlAppMobile
     */
    public String getMUrlAppMobile() {
        return mUrlAppMobile;
    }

    /**
     * @param mUrlAppMobile The mUrlAppMobile
     */
    public void setMUrlAppMobile(String mUrlAppMobile) {
        this.mUrlAppMobile = mUrlAppMobile;
    }

    /**
     * @return The mTarget
     */
    public String getMTarget() {
        return mTarget;
    }

    /**
     * @param mTarget The mTarget
     */
    public void setMTarget(String mTarget) {
        this.mTarget = mTarget;
    }

    /**
     * @return The mMenuItemOrder
     */
    public Integer getMMenuItemOrder() {
        return mMenuItemOrder;
    }

    /**
     * @param mMenuItemOrder The mMenuItemOrder
     */
    public void setMMenuItemOrder(Integer mMenuItemOrder) {
        this.mMenuItemOrder = mMenuItemOrder;
    }

    /**
     * @return The mImage
     */
    public String getMImage() {
        return mImage;
    }

    /**
     * @param mImage The mImage
     */
    public void setMImage(String mImage) {
        this.mImage = mImage;
    }

    /**
     * @return The mImageHeight
     */
    public Integer getMImageHeight() {
        return mImageHeight;
    }

    /**
     * @param mImageHeight The mImageHeight
     */
    public void setMImageHeight(Integer mImageHeight) {
        this.mImageHeight = mImageHeight;
    }

    /**
     * @return The mImageWidth
     */
    public Integer getMImageWidth() {
        return mImageWidth;
    }

    /**
     * @param mImageWidth The mImageWidth
     */
    public void setMImageWidth(Integer mImageWidth) {
        this.mImageWidth = mImageWidth;
    }

    /**
     * @return The mIsAuthenticationRequired
     */
    public String getMIsAuthenticationRequired() {
        return mIsAuthenticationRequired;
    }

    /**
     * @param mIsAuthenticationRequired The mIsAuthenticationRequired
     */
    public void setMIsAuthenticationRequired(String mIsAuthenticationRequired) {
        this.mIsAuthenticationRequired = mIsAuthenticationRequired;
    }

    /**
     * @return The mIsEnabled
     */
    public String getMIsEnabled() {
        return mIsEnabled;
    }

    /**
     * @param mIsEnabled The mIsEnabled
     */
    public void setMIsEnabled(String mIsEnabled) {
        this.mIsEnabled = mIsEnabled;
    }

    /**
     * @return The mIsVisible
     */
    public String getMIsVisible() {
        return mIsVisible;
    }

    /**
     * @param mIsVisible The mIsVisible
     */
    public void setMIsVisible(String mIsVisible) {
        this.mIsVisible = mIsVisible;
    }

    /**
     * @return The mIsMenu
     */
    public String getMIsMenu() {
        return mIsMenu;
    }

    /**
     * @param mIsMenu The mIsMenu
     */
    public void setMIsMenu(String mIsMenu) {
        this.mIsMenu = mIsMenu;
    }

    /**
     * @return The mMenuName
     */
    public String getMMenuName() {
        return mMenuName;
    }

    /**
     * @param mMenuName The mMenuName
     */
    public void setMMenuName(String mMenuName) {
        this.mMenuName = mMenuName;
    }

    /**
     * @return The mParentPermissionItem
     */
    public String getMParentPermissionItem() {
        return mParentPermissionItem;
    }

    /**
     * @param mParentPermissionItem The mParentPermissionItem
     */
    public void setMParentPermissionItem(String mParentPermissionItem) {
        this.mParentPermissionItem = mParentPermissionItem;
    }

    /**
     * @return The mSubsistemaId
     */
    public Integer getMSubsistemaId() {
        return mSubsistemaId;
    }

    /**
     * @param mSubsistemaId The mSubsistemaId
     */
    public void setMSubsistemaId(Integer mSubsistemaId) {
        this.mSubsistemaId = mSubsistemaId;
    }

    /**
     * @return The childrenKBackingField
     */
    public List<Object> getChildrenKBackingField() {
        // Returns the stored list itself, not a copy, so changes made through it alter this item.
        return childrenKBackingField;
    }

    /**
     * @param childrenKBackingField The <Children>k__BackingField
     */
    public void setChildrenKBackingField(List<Object> childrenKBackingField) {
        // Replaces the list reference; passing null makes the getter return null instead of the
        // initial empty list.
        this.childrenKBackingField = childrenKBackingField;
    }

    /**
     * @return The mIDbTransaction
     */
    public Object getMIDbTransaction() {
        return mIDbTransaction;
    }

    /**
     * @param mIDbTransaction The mIDbTransaction
     */
    public void setMIDbTransaction(Object mIDbTransaction) {
        this.mIDbTransaction = mIDbTransaction;
    }

    /**
     * @return The mIDbConn
     */
    public Object getMIDbConn() {
        return mIDbConn;
    }

    /**
     * @param mIDbConn The mIDbConn
     */
    public void setMIDbConn(Object mIDbConn) {
        this.mIDbConn = mIDbConn;
    }

    /**
     * Getters para url de banner
     */


    public String getBannerUrlMenu() {
        // The banner getters drop the M prefix and have no setters, so these two values come only
        // from decoding.
        return mBannerUrlMenu;
    }

    public String getBannerUrlAccesos() {
        return mBannerUrlAccesos;
    }

    /**
     * True only for the exact lowercase text y: a null flag, "Y", "yes" or "n" all give false.
     * Calling equals on the literal also keeps a null field from throwing.
     */
    public boolean isEnabled() {
        return "y".equals(mIsEnabled);
    }
}
