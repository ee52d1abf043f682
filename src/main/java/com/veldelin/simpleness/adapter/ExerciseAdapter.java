/*
 * Binds a list of practice papers to rows whose action label reflects stored progress, and turns a
 * tap on that label into starting, resuming or restarting a paper. getView picks the label from
 * the paper's lastsubmittime and orgid, and the click handler branches on that same label text, so
 * the label doubles as the row's state. Starting and restarting both create the per-type tables
 * and hand off to openPaper. openPaper either downloads and stores the questions or resumes from
 * the stored marker, on a pool thread, and then opens MultiplechoiceActivity. Database access goes
 * through the shared DatabaseUtil, and toasts from the worker are posted through the supplied
 * Handler.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.exercise.AnswersActivity;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.exercise.MultiplechoiceActivity;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ExerciseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Context context;

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up here once
     * the adapter is notified.
     */
    private LinkedList<ExercisesName> localExercise;
    private DatabaseUtil mDatabaseUtil;
    /**
     * Used to post toasts from openPaper's worker thread onto the thread of the handler's looper,
     * which the caller chose when creating it.
     */
    private Handler handler;

    public ExerciseAdapter(Context context, LinkedList<ExercisesName> list, DatabaseUtil mDatabaseUtil, Handler handler) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mDatabaseUtil = mDatabaseUtil;
        localExercise = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return localExercise.size();
    }

    @Override
    public Object getItem(int i) {
        return localExercise.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no stable id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A recycled row keeps its TextView lookups in the tag, so findViewById runs only when a
        // row is first inflated.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.exercise_list_item, viewGroup, false);
            viewHolder.txt_exercise_title = (TextView) view.findViewById(R.id.txt_exercise_title);
            viewHolder.txt_see_analysis = (TextView) view.findViewById(R.id.txt_see_analysis);
            viewHolder.txt_exercise = (TextView) view.findViewById(R.id.txt_exercise);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.txt_exercise_title.setText(localExercise.get(position).getPapername());
        // Label choice in priority order: a non-empty lastsubmittime gives the restart label and
        // shows the analysis link; otherwise a non-empty orgid gives the continue label; otherwise
        // the start label, with the analysis link hidden in both of those cases.
        if (localExercise.get(position).getLastsubmittime() != null
                && localExercise.get(position).getLastsubmittime().length() > 0) {
            viewHolder.txt_exercise.setText("重新练习");
            viewHolder.txt_see_analysis.setVisibility(View.VISIBLE);
        } else {
            String progressMarker = localExercise.get(position).getOrgid();
            if (progressMarker != null && progressMarker.length() > 0) {
                viewHolder.txt_exercise.setText("继续练习");
                viewHolder.txt_see_analysis.setVisibility(View.GONE);
            } else {
                viewHolder.txt_exercise.setText("开始练习");
                viewHolder.txt_see_analysis.setVisibility(View.GONE);
            }

        }

        // Listeners are set on every bind, not only on inflate, because a recycled row must act on
        // its new position; each listener captures that final position.
        viewHolder.txt_see_analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the answers screen for this paper, passing its name and id as extras.
                Intent intent = new Intent(context, AnswersActivity.class);
                intent.putExtra("PaperName", localExercise.get(position).getPapername());
                intent.putExtra("PaperId", localExercise.get(position).getPaperid());
                context.startActivity(intent);
            }
        });
        viewHolder.txt_exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by comparing the label text set above, so these three
                // strings must stay identical to the ones in the label logic or the tap does
                // nothing.
                if (viewHolder.txt_exercise.getText().equals("开始练习")) {
                    if (UIUtils.isNetworkAvailable()) {// 有网，根据id去获取练习内容然后在新的线程中去实现存储数据表数据
                        DialogUtils.loading(context, "正在加载");
                        // The paper is re-read from the database rather than taken from the list,
                        // so openPaper works on the stored row.
                        ExercisesName newPaper = mDatabaseUtil.selectPaperId(localExercise.get(position).getPaperid());
                        // Creates the three per-type tables, suffixed _1, _2 and _3, which match
                        // content types 1 to 3 used in openPaper.
                        for (int i = 1; i < 4; i++) {
                            mDatabaseUtil.createExercise(newPaper.getPaperid() + "_" + i);
                        }
                        openPaper(newPaper);
                    } else {

                        ToastUtils.makeText(context, "网络连接异常，请检查网络", Toast.LENGTH_SHORT);
                    }
                } else if (viewHolder.txt_exercise.getText().equals("继续练习")) {
                    // Resumes without the network: the stored orgid has the form type_question,
                    // e.g. "2_5" gives content type 2 and question number "5", and that question
                    // is loaded from the local tables and passed to MultiplechoiceActivity
                    // together with the paper.
                    ExercisesName newPaper = mDatabaseUtil.selectPaperId(localExercise.get(position).getPaperid());
                    String progressMarker = newPaper.getOrgid();
                    // If the stored orgid is empty, even though the label said continue, the tap
                    // does nothing.
                    if (progressMarker != null && progressMarker.length() > 0) {
                        int contentType;
                        String[] markerParts = progressMarker.split("_");
                        contentType = Integer.parseInt(markerParts[0]);
                        String questionNumber = markerParts[1];
                        newExercisesContent newContent = mDatabaseUtil.selectOne(questionNumber, newPaper.getPaperid(), contentType);
                        Intent intent = new Intent(context, MultiplechoiceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("exercises", newPaper);
                        bundle.putSerializable("exercisesContent", newContent);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }

                } else if (viewHolder.txt_exercise.getText().equals("重新练习")) {

                    // A restart needs the network because the paper is downloaded again; the
                    // confirmation dialog warns that stored records will be cleared.
                    if (UIUtils.isNetworkAvailable()) {
                        final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);

                        dialogUtils.setDialog_ok("确定");
                        dialogUtils.setDialog_cancel("取消");
                        dialogUtils.setDialog_text("点击后记录将被清除，确认重新练习?");
                        dialogUtils.setOnCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialogUtils.dismiss();
                            }
                        });

                        dialogUtils.setOnOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both the paper row and all its stored question content are
                                // removed; the rebuild below runs only if both deletions report
                                // success, and the dialog closes either way.
                                boolean deleteName = mDatabaseUtil.deleteExercises(localExercise.get(position).getPaperid());
                                boolean deleteContent = mDatabaseUtil.deleteAllExercisesContent(localExercise.get(position).getPaperid());
                                if (deleteName && deleteContent) {
                                    // The row is recreated with empty orgid, so openPaper takes
                                    // the download branch and does not resume old progress.
                                    ExercisesName exercisesName = new ExercisesName();
                                    exercisesName.setVideoid("");
                                    exercisesName.setSnapshot_id("");
                                    exercisesName.setOrgid("");
                                    exercisesName.setItemid("");
                                    exercisesName.setPaperid(localExercise.get(position).getPaperid());
                                    exercisesName.setPapername(localExercise.get(position).getPapername());
                                    exercisesName.setReadcount("2");
                                    mDatabaseUtil.saveExercises(exercisesName);
                                    // The freshly saved row is read back so openPaper gets it as
                                    // stored.
                                    ExercisesName newPaper = mDatabaseUtil.selectPaperId(localExercise.get(position).getPaperid());
                                    for (int i = 1; i < 4; i++) {
                                        mDatabaseUtil.createExercise(newPaper.getPaperid() + "_" + i);
                                    }
                                    // The loading dialog is dismissed by openPaper on every path,
                                    // including failure, once the worker finishes.
                                    DialogUtils.loading(context, "正在加载");
                                    openPaper(newPaper);
                                }
                                dialogUtils.dismiss();
                            }
                        });
                        dialogUtils.show();

                    } else {
                        ToastUtils.makeText(context, "网络连接异常，请检查网络", Toast.LENGTH_SHORT);
                    }

                }
            }
        });
        return view;
    }

    // 解析数据，获取三种类型的题目信息
    private void openPaper(final ExercisesName newPaper) {
        // Network, parsing and database work all run on the shared thread pool. Only the toasts go
        // through handler; the loading dialog dismissal and startActivity are called from the
        // worker itself.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int contentType;
                    int firstType = 0;
                    newExercisesContent newContent = null;
                    String progressMarker = newPaper.getOrgid();
                    // Same type_question marker format as in the continue branch; a non-empty
                    // marker skips the download entirely.
                    if (progressMarker != null && progressMarker.length() > 0) {
                        String[] markerParts = progressMarker.split("_");
                        contentType = Integer.parseInt(markerParts[0]);
                        String questionNumber = markerParts[1];
                        newContent = mDatabaseUtil.selectOne(questionNumber, newPaper.getPaperid() + "", contentType);
                    } else {
                        System.out.println("getTest--" + UrlHelper.exerciseTestUrl);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("epId", newPaper.getPaperid());
                        // The paper id is sent as the epId parameter; a response that parses to
                        // null ends the task after closing the loading dialog.
                        String json = HttpHelper.doCookiePost(context, UrlHelper.exerciseTestUrl, params);
                        TestPaper test = JsonParse.CourseTestInfoJson(json);
                        if (test == null) {
                            DialogUtils.dismissLoading();
                            return;
                        }
                        // Questions are stored under the result id from the response, not under
                        // the paper id passed in.
                        String id = test.getResultId();
                        List<ExercisesContent> singleList;
                        // A missing section becomes an empty list, so the store and count steps
                        // below need no null checks.
                        if (test.getSingleList() == null) {
                            singleList = new ArrayList<ExercisesContent>();
                        } else {
                            singleList = test.getSingleList().getExercisesContentList();
                        }

                        List<ExercisesContent> multipleList;
                        if (test.getMultipleList() == null) {
                            multipleList = new ArrayList<ExercisesContent>();
                        } else {
                            multipleList = test.getMultipleList().getExercisesContentList();
                        }
                        List<ExercisesContent> judgeList;
                        if (test.getJudgeList() == null) {
                            judgeList = new ArrayList<ExercisesContent>();
                        } else {
                            judgeList = test.getJudgeList().getExercisesContentList();
                        }

                        // 单选
                        if (singleList.size() > 0) {
                            // Each question is saved with its zero-based index j, content type 1,
                            // 2 or 3, and a type label; the type numbers match the _1, _2 and _3
                            // tables.
                            for (int j = 0; j < singleList.size(); j++) {
                                mDatabaseUtil
                                        .createExercisesContent(id, singleList.get(j), j, 1, "选择题");
                            }
                        }
                        // 多选
                        if (multipleList.size() > 0) {
                            for (int j = 0; j < multipleList.size(); j++) {
                                mDatabaseUtil.createExercisesContent(id, multipleList.get(j), j, 2, "多选题");
                            }
                        }
                        // 判断
                        if (judgeList.size() > 0) {
                            for (int j = 0; j < judgeList.size(); j++) {
                                mDatabaseUtil.createExercisesContent(id, judgeList.get(j), j, 3, "判断题");
                            }
                        }
                        // 计算数量
                        if (singleList.size() > 0) {
                            firstType = 1;
                        } else if (multipleList.size() > 0) {
                            firstType = 2;
                        } else if (judgeList.size() > 0) {
                            firstType = 3;
                        }
                        // The per-type counts are recomputed from the stored rows and written back
                        // under the result id.
                        int[] counts = mDatabaseUtil.ExercisesCount(id);
                        mDatabaseUtil.updateExercisesCount(counts[0], counts[1], counts[2], id);

                        if (firstType != 0) {
                            // Opens on question "1" of firstType.
                            newContent = mDatabaseUtil.selectOne("1", id + "", firstType);
                        }
                    }

                    // Counts are read from the stored paper row as strings; an unparsable value
                    // throws and lands in the catch below, which shows the busy toast.
                    ExercisesName storedPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
                    int singleCount = Integer.parseInt(storedPaper.getSinglecount());
                    int multipleCount = Integer.parseInt(storedPaper.getOptionalitycount());
                    int judgeCount = Integer.parseInt(storedPaper.getJudgecount());
                    // With all three counts zero, a toast is shown instead of the practice screen.
                    if (singleCount == 0 && multipleCount == 0 && judgeCount == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "全语音/图片试题的课后练习，请使用PC浏览器进行操作！", Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        Intent intent = new Intent(context, MultiplechoiceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("exercises", storedPaper);
                        bundle.putSerializable("exercisesContent", newContent);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    // On the success path the loading dialog closes after the activity start or
                    // the toast post.
                    DialogUtils.dismissLoading();

                } catch (Exception e) {
                    // Any exception, from network, parsing or database, closes the loading dialog
                    // and posts a busy toast through handler.
                    e.printStackTrace();
                    DialogUtils.dismissLoading();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        });

    }

    /**
     * Caches the three row views in the row's tag, so getView and the click listeners reach them
     * without lookups.
     */
    private class ViewHolder {
        TextView txt_exercise_title;
        TextView txt_see_analysis;
        TextView txt_exercise;
    }

}
