/*
 * Pairs a keyframe sequence with the property number it drives and an optional controller, and
 * reports both as references so graph walks and copies reach them.
 */
package graphics3d;

/**
 * Binds a KeyframeSequence to one animatable property (256..276) of the object it is added to,
 * through an AnimationController.
 */
public final class AnimationTrack extends Group {
	KeyframeSequence sequence;
	AnimationController controller;
	int property;

	public AnimationTrack(KeyframeSequence sequence, int property) {
		this.sequence = sequence;
		this.property = property;
	}

	public final KeyframeSequence getSequence() {
		return sequence;
	}

	public final AnimationController getController() {
		return controller;
	}

	public final void setController(AnimationController controller) {
		this.controller = controller;
	}

	@Override
	public final int getReferences(Group[] references) {
		// Super's references come first, then sequence and controller; with a null array it only
		// counts, so a caller can size the array before filling it.
		int n = super.getReferences(references);
		if (sequence != null) {
			if (references != null) references[n] = sequence;
			n++;
		}
		if (controller != null) {
			if (references != null) references[n] = controller;
			n++;
		}
		return n;
	}

	@Override
	public final Group duplicate() {
		return copyInto(null);
	}

	@Override
	public final Group copyInto(Group target) {
		AnimationTrack t = (AnimationTrack) target;
		if (t == null) t = new AnimationTrack(sequence, property);
		super.copyInto(t);
		// The copy shares the sequence and the controller rather than duplicating them.
		t.controller = controller;
		return t;
	}
}
