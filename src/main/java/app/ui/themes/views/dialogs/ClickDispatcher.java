package app.ui.themes.views.dialogs;

import android.view.View;
import app.ui.themes.view.action.ActionListener;

/**
 * Passes along the first, second or third click action of a ListenerHolder to its respective
 * ActionListener, chosen by kind.
 */
public final class ClickDispatcher implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public ClickDispatcher(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		// Every kind casts target to ListenerHolder, so any other type fails on click.
		switch (kind) {
		case 0:
			ListenerHolder primaryHolder = (ListenerHolder) target;
			ActionListener primaryListener = primaryHolder.listener;
			// Read at click time; a null listener makes the click do nothing.
			if (primaryListener != null) {
				primaryListener.onAction(primaryHolder);
			}
			break;
		case 1:
			ListenerHolder secondaryHolder = (ListenerHolder) target;
			ActionListener secondaryListener = secondaryHolder.secondaryListener;
			if (secondaryListener != null) {
				secondaryListener.onAction(secondaryHolder);
			}
			break;
		case 2:
			ListenerHolder tertiaryHolder = (ListenerHolder) target;
			ActionListener tertiaryListener = tertiaryHolder.tertiaryListener;
			if (tertiaryListener != null) {
				tertiaryListener.onAction(tertiaryHolder);
			}
			break;
		default:
			// Kinds other than 0, 1 or 2 land here and raise a NullPointerException at click time,
			// not in the constructor.
			throw new NullPointerException();
		}
	}
}
