package com.lordaren.moments.presentation.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lordaren.moments.R;
import com.lordaren.moments.binding.DialogBindingBase;

/**
 * Dialog whose confirm button reports the checkbox state to the object returned by getActivity(). That
 * object must implement SavingContentInfoListener, because onSaveClick casts it without a check.
 */
public class SavingContentInfoDialogFragment extends AppCompatDialogFragment {

    interface SavingContentInfoListener {

        /**
         * Receives the checkbox state as it is at the moment the confirm button is clicked.
         */
        void onSaveChecked(boolean doNotShowAgain);

        void onDialogDismissed();
    }

    private DialogBindingBase binding;

    // Inflates the dialog content.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_saving_content_info, container);
    }

    // Binds the inflated content and hooks up the confirm button.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = DataBindingUtil.bind(view);
        // Fails here with a clear message, because the click handler and onStart() both dereference
        // binding without a null check.
        if (binding == null) {
            throw new NullPointerException("DialogSavingContentInfoBinding is null");
        }
        binding.okButton.setOnClickListener(this::onSaveClick);
    }

    // Creates the dialog with the alert dialog theme.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(new ContextThemeWrapper(getContext(), R.style.DefaultAlertDialog));
    }

    // Sizes the window and scrolls the content to its end once shown.
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // With no window the sizing is skipped, but the scroll below still runs.
        if (window != null) {
            // A transparent inset background keeps a margin-sized gap around the dialog while
            // MATCH_PARENT fills the width.
            Drawable drawable = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT),
                    (int) getContext().getResources().getDimension(R.dimen.saving_content_info_dialog_margin));
            window.setBackgroundDrawable(drawable);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        binding.scrollView.post(() -> binding.scrollView.scrollTo(0, binding.scrollView.getChildAt(0).getBottom()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss is allowed without a listener. Only the confirm path requires one.
        if (getActivity() instanceof SavingContentInfoListener) {
            ((SavingContentInfoListener) getActivity()).onDialogDismissed();
        }
    }

    /**
     * Reports the choice first, then dismisses.
     */
    private void onSaveClick(View v) {
        ((SavingContentInfoListener) getActivity()).onSaveChecked(binding.doNotShowCheckBox.isChecked());
        getDialog().dismiss();
    }
}
