package com.lordaren.moments.presentation.scene.avatar;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * One cell of the scene list: the scene's image and whether it is the picked one. The bindings
 * (CircleAvatarBinding, NoSceneListItemBinding) rebind the frame when selected changes (field 2).
 */
public class AvatarViewModel extends BaseObservable {

    public final int imageRes;
    private boolean selected;

    public AvatarViewModel(int imageRes) {
        this.imageRes = imageRes;
    }

    @Bindable
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyPropertyChanged(2);
    }
}
