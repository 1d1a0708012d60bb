package net.allavia.sobacha.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import c.a.a.a.c3.a0;
import c.a.a.a.c3.w;
import c.a.a.a.m1;
import c.a.a.a.m2;
import c.a.a.a.n1;
import c.a.a.a.u1;
import c.a.a.a.w1;
import c.a.a.a.x1;
import c.a.a.a.x2.p0;
import c.a.a.a.y1;
import c.a.a.a.z2.l;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.List;

import net.allavia.matecha.R;

/**
 * Keeps the activity so the callback in d can find the video frame and shutter views.
 */
class PlayerViewListener implements x1.e_2
{
	private final Activity activity;

	public PlayerViewListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void A(u1 error) {

	}

	@Override
	public void B(x1.b_2 error)
	{

	}

	@Override
	public void C(List<c.a.a.a.y2.c_2> cues)
	{

	}

	@Override
	public void I(m2 timeline, int i)
	{

	}

	@Override
	public void O(int i)
	{

	}

	@Override
	public void P(boolean b, int i)
	{

	}

	@Override
	public void S(p0 trackGroups, l trackSelections)
	{

	}

	@Override
	public void U(n1 mediaMetadata)
	{

	}

	@Override
	public void X(int width, int height)
	{

	}

	@Override
	public void Y(c.a.a.a.w2.a_2 metadata)
	{

	}

	@Override
	public void a(boolean b)
	{

	}

	@Override
	public void b(int i)
	{

	}

	@Override
	public void b0(x1 player, x1.d_2 events)
	{

	}

	@Override
	public void d(a0 videoSize)
	{
		AspectRatioFrameLayout playerFrame = activity.findViewById(R.id.videoViewFrame);
		FrameLayout shutter = activity.findViewById(R.id.videoViewShutter);
		// Ratio is a over b, with 1f forcing float division: 1920 and 1080 give about 1.78, not 1.
		// When b is 0, 1 is used to avoid dividing by zero.
		float videoAspectRatio = videoSize.b == 0 ? 1 : (videoSize.a * 1f) / videoSize.b;
		playerFrame.setAspectRatio(videoAspectRatio);
		// The shutter is hidden only after the frame has taken the new ratio.
		shutter.setVisibility(View.GONE);
	}

	@Override
	public void e(w1 parameters)
	{

	}

	@Override
	public void e0(u1 error)
	{

	}

	@Override
	public void f(x1.f oldPosition, x1.f newPosition, int i)
	{

	}

	@Override
	public void g(int i)
	{

	}

	@Override
	public void h(boolean b, int i)
	{
		y1.k(this, b, i);
	}

	@Override
	public void h0(c.a.a.a.s2.b_2 metadata)
	{

	}

	@Override
	public void i0(int i, boolean b)
	{

	}

	@Override
	public void j(boolean b)
	{
		y1.d(this, b);
	}

	@Override
	public void k(int i)
	{
		y1.l(this, i);
	}

	@Override
	public void k0(boolean b)
	{

	}

	@Override
	public void p(int width, int height, int rotation, float ratio)
	{
		w.a(this, width, height, rotation, ratio);
	}

	@Override
	public void q(List cues)
	{
		y1.p(this, cues);
	}

	@Override
	public void v(boolean b)
	{

	}

	@Override
	public void w()
	{

	}

	@Override
	public void x()
	{
		y1.o(this);
	}

	@Override
	public void y(m1 mediaItem, int i)
	{

	}
}
