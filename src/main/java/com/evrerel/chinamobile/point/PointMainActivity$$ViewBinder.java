/*
 * Copies the activity's layout views into its annotated fields and clears them again.
 * ButterKnife.bind on the activity runs bind, which looks up each of eighteen ids in the given
 * source and casts the view to its field's type. unbind sets the same eighteen fields back to
 * null. Both methods must cover the same set of fields, and every id must exist in the layout the
 * source holds when bind runs.
 */
package com.evrerel.chinamobile.point;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evrerel.chinamobile.R;

/**
 * Typed to the activity or a subclass, so it can assign the activity's package-private fields
 * directly from the same package.
 */
public class PointMainActivity$$ViewBinder<T extends com.evrerel.chinamobile.point.PointMainActivity>
    implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // One scratch variable is reused: each pair of lines finds the view, then casts it to the
        // type of the field it is stored in.
        View view;
        view = finder.findRequiredView(source, R.id.ll_sign_status, "field 'llSignStatus'");
        target.llSignStatus = finder.castView(view, R.id.ll_sign_status, "field 'llSignStatus'");
        view = finder.findRequiredView(source, R.id.iv_sign_01, "field 'ivSign01'");
        target.ivSign01 = finder.castView(view, R.id.iv_sign_01, "field 'ivSign01'");
        view = finder.findRequiredView(source, R.id.tv_sign_01, "field 'tvSign01'");
        target.tvSign01 = finder.castView(view, R.id.tv_sign_01, "field 'tvSign01'");
        view = finder.findRequiredView(source, R.id.iv_sign_02, "field 'ivSign02'");
        target.ivSign02 = finder.castView(view, R.id.iv_sign_02, "field 'ivSign02'");
        view = finder.findRequiredView(source, R.id.tv_sign_02, "field 'tvSign02'");
        target.tvSign02 = finder.castView(view, R.id.tv_sign_02, "field 'tvSign02'");
        view = finder.findRequiredView(source, R.id.iv_sign_04, "field 'ivSign04'");
        target.ivSign04 = finder.castView(view, R.id.iv_sign_04, "field 'ivSign04'");
        view = finder.findRequiredView(source, R.id.tv_sign_04, "field 'tvSign04'");
        target.tvSign04 = finder.castView(view, R.id.tv_sign_04, "field 'tvSign04'");
        view = finder.findRequiredView(source, R.id.iv_sign_05, "field 'ivSign05'");
        target.ivSign05 = finder.castView(view, R.id.iv_sign_05, "field 'ivSign05'");
        view = finder.findRequiredView(source, R.id.tv_sign_05, "field 'tvSign05'");
        target.tvSign05 = finder.castView(view, R.id.tv_sign_05, "field 'tvSign05'");
        view = finder.findRequiredView(source, R.id.iv_sign_07, "field 'ivSign07'");
        target.ivSign07 = finder.castView(view, R.id.iv_sign_07, "field 'ivSign07'");
        view = finder.findRequiredView(source, R.id.tv_sign_07, "field 'tvSign07'");
        target.tvSign07 = finder.castView(view, R.id.tv_sign_07, "field 'tvSign07'");
        view = finder.findRequiredView(source, R.id.iv_sign_09, "field 'ivSign09'");
        target.ivSign09 = finder.castView(view, R.id.iv_sign_09, "field 'ivSign09'");
        view = finder.findRequiredView(source, R.id.tv_sign_09, "field 'tvSign09'");
        target.tvSign09 = finder.castView(view, R.id.tv_sign_09, "field 'tvSign09'");
        view = finder.findRequiredView(source, R.id.iv_sign_12, "field 'ivSign12'");
        target.ivSign12 = finder.castView(view, R.id.iv_sign_12, "field 'ivSign12'");
        view = finder.findRequiredView(source, R.id.tv_sign_12, "field 'tvSign12'");
        target.tvSign12 = finder.castView(view, R.id.tv_sign_12, "field 'tvSign12'");
        // The ranking views are required too, even though the activity later hides rlRank when the
        // server sends no rank.
        view = finder.findRequiredView(source, R.id.tv_rank_all, "field 'tvRankAll'");
        target.tvRankAll = finder.castView(view, R.id.tv_rank_all, "field 'tvRankAll'");
        view = finder.findRequiredView(source, R.id.iv_rank_status, "field 'ivRankStatus'");
        target.ivRankStatus = finder.castView(view, R.id.iv_rank_status, "field 'ivRankStatus'");
        view = finder.findRequiredView(source, R.id.rl_rank, "field 'rlRank'");
        target.rlRank = finder.castView(view, R.id.rl_rank, "field 'rlRank'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every field set in bind, so the activity holds no view references after it is
        // unbound; any field added to bind needs a matching line here.
        target.llSignStatus = null;
        target.ivSign01 = null;
        target.tvSign01 = null;
        target.ivSign02 = null;
        target.tvSign02 = null;
        target.ivSign04 = null;
        target.tvSign04 = null;
        target.ivSign05 = null;
        target.tvSign05 = null;
        target.ivSign07 = null;
        target.tvSign07 = null;
        target.ivSign09 = null;
        target.tvSign09 = null;
        target.ivSign12 = null;
        target.tvSign12 = null;
        target.tvRankAll = null;
        target.ivRankStatus = null;
        target.rlRank = null;
    }
}
