/*
 * Binds the exam list to rows that each have a title and four image buttons. Every bind sets click
 * listeners that capture that row's ExamsModel. Play opens QuizRulesActivity with the whole model
 * as JSON, and learn opens QuizActivity with the fields as separate extras. Rules shows the terms
 * in a dialog, and score opens ScoreWebPage for the exam id. The member name given to the
 * constructor is passed to both quiz screens.
 */
package com.cynoro.cynoro2.ui.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
    private List<ExamsModel> mData;
    private LayoutInflater mInflater;
    private Context context;
    String name;
    // data is passed into the constructor
    MyRecyclerViewAdapter(Context context, List<ExamsModel> data, String name) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        // The list is held by reference, so later changes to it appear only after the adapter is
        // notified.
        this.mData = data;
        this.name = name;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.quiz_item_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data and click handlers to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Listeners are reassigned on every bind, so a recycled row never keeps the previous
        // exam's handlers.
        ExamsModel model = mData.get(position);
        String gameNameStr = model.getTitle();
        holder.title.setText(gameNameStr);

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, QuizRulesActivity.class);
                // Play sends learn 0 and the whole model as one JSON string under obj, while learn
                // sends learn 1 with the fields as separate extras, so the receiving screens see
                // different keys on each path.
                i.putExtra("learn", 0);
                i.putExtra("title", gameNameStr);
                i.putExtra("obj", model.getModelObject());
                i.putExtra("name", name);
                i.putExtra("one", false);
                context.startActivity(i);
            }
        });
        holder.learn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, QuizActivity.class);
                // The question array string goes on unparsed under qs, and the clock value goes
                // under timer.
                i.putExtra("qs", model.getExams_qs_arr());
                i.putExtra("learn", 1);
                i.putExtra("title", model.getTitle());
                i.putExtra("qID", model.getId());
                i.putExtra("timer", model.getClock());
                i.putExtra("name", name);
                i.putExtra("one", false);
                context.startActivity(i);

            }
        });
        holder.rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null button listener means tapping Ok just dismisses the dialog.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("Rules")
                        .setMessage(model.getTerms())
                        .setPositiveButton("Ok", null).create();
                dialog.show();
            }
        });
        holder.score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertScoreList(model.getId());
            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The count follows the list's current size, so an empty list gives no rows.
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView play;
        ImageView learn;
        ImageView rules;
        ImageView score;
        /**
         * Finds the five views once per inflated row so that binding does not search the layout
         * again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.gameName);
            play = itemView.findViewById(R.id.play);
            learn = itemView.findViewById(R.id.learn);
            rules = itemView.findViewById(R.id.rules);
            score = itemView.findViewById(R.id.score);
        }
    }

    /**
     * Only the exam id is passed, under the examID extra.
     */
    void alertScoreList(String examId){
        Intent i = new Intent(context, ScoreWebPage.class);
        i.putExtra("examID", examId);
        context.startActivity(i);
    }
}
