/*
 * Forwards each mouse-move event to the held dialog's nearPoint with a fixed 0; drag events are
 * ignored.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class NearPointMotionAdapter extends MouseMotionAdapter {
	final SunShineCheck.MyDialogG dialog;

	NearPointMotionAdapter(SunShineCheck.MyDialogG dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		dialog.nearPoint(e, 0);
	}
}
