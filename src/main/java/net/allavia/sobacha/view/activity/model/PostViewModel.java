/*
 * Observable holder of four strings: text, hint, image URL and error message. Each setter stores
 * the value and then calls notifyPropertyChanged with a fixed id, so bound views refresh that one
 * property; the constructor sends no notification. equals and hashCode compare all four fields,
 * with null matching null.
 */
package net.allavia.sobacha.view.activity.model;

import androidx.databinding.BaseObservable;

public class PostViewModel extends BaseObservable {
    private String text;
    private String hint;
    private String imageUrl;
    private String errorMessage;

    public PostViewModel(String text, String hint, String imageUrl, String errorMessage) {
        this.text = text;
        this.hint = hint;
        this.imageUrl = imageUrl;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() { return errorMessage; }
    public String getHint() { return hint; }
    public String getImageUrl() { return imageUrl; }
    public String getText() { return text; }

    // 引数はデータバインディングのプロパティID
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        // The field is stored before notifying, so a listener that reads getErrorMessage sees the
        // new value; the other setters follow the same order.
        notifyPropertyChanged(4);
    }

    public void setHint(String hint) {
        this.hint = hint;
        notifyPropertyChanged(13);
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        notifyPropertyChanged(40);
    }
    public void setText(String text) {
        this.text = text;
        notifyPropertyChanged(16);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PostViewModel that = (PostViewModel) o;

        // Each field comparison treats two nulls as equal and null against a value as different.
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (hint != null ? !hint.equals(that.hint) : that.hint != null) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        return errorMessage != null ? errorMessage.equals(that.errorMessage) : that.errorMessage == null;
    }

    @Override
    public int hashCode() {
        // Combines the four field hashes with multiplier 31, null counting as 0, so all four null
        // gives 0. The hash changes whenever a setter runs, so a model used as a hash key must not
        // be changed.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (hint != null ? hint.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
        return result;
    }
}
