/*
 * An interface that declares a realmGet$ and realmSet$ accessor pair, with the matching type, for
 * each stored field of a form editor item. The fields cover ids, the element type, titles and help
 * text, a Photo, a video link, lists of locations and select options, a position, and boolean
 * flags such as mandatory, conditional, address and sender email.
 */
package io.realm;

import com.lannoren.appmakerstorenative.data.realm.FormEditorLocation;
import com.lannoren.appmakerstorenative.data.realm.FormEditorSelectOption;
import com.lannoren.appmakerstorenative.data.realm.Photo;

public interface com_lannoren_appmakerstorenative_data_gadget_item_RealmFormEditorItemRealmProxyInterface {
    /**
     * The item's own id, followed by the gadgetId of the gadget it belongs to, both stored as
     * long.
     */
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$gadgetId();
    public void realmSet$gadgetId(long value);
    public String realmGet$elementType();
    public void realmSet$elementType(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public Photo realmGet$photo();
    public void realmSet$photo(Photo value);
    public String realmGet$video_link();
    public void realmSet$video_link(String value);
    public String realmGet$titleHelp();
    public void realmSet$titleHelp(String value);
    /**
     * The locations and select options are held as RealmList collections of FormEditorLocation and
     * FormEditorSelectOption rather than plain Java lists.
     */
    public RealmList<FormEditorLocation> realmGet$locations();
    public void realmSet$locations(RealmList<FormEditorLocation> value);
    public int realmGet$position();
    public void realmSet$position(int value);
    public boolean realmGet$isKeepAfterSubmit();
    public void realmSet$isKeepAfterSubmit(boolean value);
    public RealmList<FormEditorSelectOption> realmGet$selectOptions();
    public void realmSet$selectOptions(RealmList<FormEditorSelectOption> value);
    public boolean realmGet$isAddress();
    public void realmSet$isAddress(boolean value);
    public boolean realmGet$isSenderEmail();
    public void realmSet$isSenderEmail(boolean value);
    public boolean realmGet$isConditional();
    public void realmSet$isConditional(boolean value);
    public boolean realmGet$isMandatory();
    public void realmSet$isMandatory(boolean value);
    /**
     * wrong_answer_text and video_link keep snake_case names, unlike the camelCase fields.
     */
    public String realmGet$wrong_answer_text();
    public void realmSet$wrong_answer_text(String value);
}
