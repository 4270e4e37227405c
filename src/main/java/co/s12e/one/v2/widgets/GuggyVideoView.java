/*
 * Frame that holds a VideoPlayerView above a separate cover image. initPlayer must be called
 * first: it creates the player, sizes it and installs its loaded callback, after which playVideo
 * and playOrStop control it. The first call with a non-empty path loads the video through play.
 * Once loaded, playVideo starts playback and playOrStop stops it, but only while the player
 * reports prepared. When loading finishes, the cover is hidden and playback begins.
 */
package co.s12e.one.v2.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Guggy视频播放组件
 */
public class GuggyVideoView extends FrameLayout
{
	/**
	 * 视频播放器
	 */
	VideoPlayerView videoPlayer;

	/**
	 * 视频预览图
	 */
	ImageView coverImage;

	/**
	 * 上下文对象
	 */
	Context context;

	public GuggyVideoView(Context context)
	{
		super(context);
		this.context = context;
	}

	public void initPlayer(float width, float height, final ImageView coverImage)
	{
		this.coverImage = coverImage;
		// Each call throws away the previous player, so the frame holds at most one.
		removeAllViews();

		setVisibility(VISIBLE);
		videoPlayer = new VideoPlayerView(context);
		videoPlayer.setBackgroundResource(android.R.color.transparent);

		// One is added before truncating to int, so 99.5 becomes 100 and 100.0 becomes 101, and
		// the result is passed through in.srain.cube.f.d_2.a.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				in.srain.cube.f.d_2.a((int) (width + 1)),
				in.srain.cube.f.d_2.a((int) (height + 1)));

		addView(videoPlayer, lp);
		videoPlayer.setVideoStatusListener(new VideoPlayerView.VideoStatusListener()
		{
			// Error, prepared and completion events are ignored; only the loaded event changes the
			// view.
			@Override
			public void onError()
			{
			}

			@Override
			public void onPrepared()
			{
			}

			@Override
			public void onCompletion()
			{
			}

			@Override
			public void onLoaded()
			{
				// Once the video has loaded, the cover is hidden and the player takes its place.
				coverImage.setVisibility(View.GONE);
				videoPlayer.setVisibility(View.VISIBLE);

				videoPlayer.start();
			}
		});
	}

	public GuggyVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 播放视频
	 * 
	 * @param video
	 *            视频文件
	 */
	public void playVideo(String video)
	{
		if (TextUtils.isEmpty(video))
		{
			return;
		}

		// loaded and prepared are read directly from the player; a player that is loaded but not
		// prepared ignores the call.
		if (!videoPlayer.loaded)
		{
			videoPlayer.play(video);
		}
		else
		{
			if (videoPlayer.prepared)
			{

				videoPlayer.start();
			}
		}
	}

	/**
	 * 停止或暂停视频
	 * 
	 * @param video
	 *            the video file
	 */
	public void playOrStop(String video)
	{

		if (TextUtils.isEmpty(video))
		{
			return;
		}

		if (!videoPlayer.loaded)
		{
			videoPlayer.play(video);
		}
		else
		{
			// A stop needs the same prepared state as a start; otherwise the call does nothing.
			if (videoPlayer.prepared)
			{
				videoPlayer.stop();
			}
		}
	}

	public VideoPlayerView getVideoPlayer() {
		return videoPlayer;
	}

}
