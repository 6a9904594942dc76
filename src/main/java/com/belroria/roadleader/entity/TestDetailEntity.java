/*
 * Holds one quiz-detail response as plain fields: header values such as result, title, top banner
 * and tags; a list of Question items, each carrying its Option choices; and a list of Analysis
 * items, each tied to a score range. No method computes anything. Every getter returns the stored
 * reference and every setter replaces it, so lists passed in or out are shared rather than copied.
 * A static slot lets one parsed instance be stored and later read from anywhere in the process.
 * Question, Option and Analysis are non-static inner classes, so each instance is bound to an
 * enclosing TestDetailEntity.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.BaseEntity;

import java.util.List;

public class TestDetailEntity extends BaseEntity {
    //mid 大类ID
    private int mid;
    //result 结果码
    private int result;
    //type 小类类型 0： 正常测试题 1： 改错题
    private int type;
    private String msg;
    //title 题目标题
    private String title;
    //link_pic 顶部广告
    private String link_pic;
    //link_text 顶部广告显示内容
    private String link_text;
    private List<String> tag;
    //small_pg_code 12位大类小类
    private String small_pg_code;
    /**
     * Static, so this is one slot for the whole process, not a value per instance. It is null
     * until setTestDetailEntity runs, and each later call replaces what every reader sees.
     */
    private static TestDetailEntity testDetailEntity;
    private String link_pic_size;

    /**
     * Returns whatever was last stored, possibly null; no copy is made, so changes made through
     * the returned object are visible to every other caller.
     */
    public static TestDetailEntity getTestDetailEntity() {
        return testDetailEntity;
    }

    /**
     * Assigns the class-wide slot, and passing null clears it. The parameter shadows the static
     * field, hence the class-qualified assignment.
     */
    public static void setTestDetailEntity(TestDetailEntity testDetailEntity) {
        TestDetailEntity.testDetailEntity = testDetailEntity;
    }

    /**
     * Keeps whatever order the caller supplied; nothing here sorts or validates it, and it stays
     * null until setQuestions is called.
     */
    private List<Question> questions;
    //Analysis 分析
    private List<Analysis> analysis;

    /**
     * Being a non-static inner class, a Question can only be created through an enclosing
     * TestDetailEntity instance (outer.new Question()), and it keeps a reference to that outer
     * object.
     */
    public class Question extends BaseEntity {
        //q_id题目id
        private int q_id;
        //q_content题目
        private String q_content;
        //q_pic题目图片
        private String q_pic;
        //q_pic_size 图片大小 【长,宽】
        private String q_pic_size;
        //options 选项
        private List<Option> options;
        //right_o_flag 正确选项OFlag
        private String right_o_flag;
        private String right_why;
        //q_flag 当前答案选项 OFlag
        private int q_flag;

        public int getQ_id() {
            return q_id;
        }

        public void setQ_id(int q_id) {
            this.q_id = q_id;
        }

        public String getQ_content() {
            return q_content;
        }

        public void setQ_content(String q_content) {
            this.q_content = q_content;
        }

        public String getQ_pic() {
            return q_pic;
        }

        public void setQ_pic(String q_pic) {
            this.q_pic = q_pic;
        }

        public String getQ_pic_size() {
            return q_pic_size;
        }

        public void setQ_pic_size(String q_pic_size) {
            this.q_pic_size = q_pic_size;
        }

        /**
         * Returns the stored list itself, so adding or removing items through it changes this
         * Question's options.
         */
        public List<Option> getOptions() {
            return options;
        }

        public void setOptions(List<Option> options) {
            this.options = options;
        }

        public String getRight_o_flag() {
            return right_o_flag;
        }

        public void setRight_o_flag(String right_o_flag) {
            this.right_o_flag = right_o_flag;
        }

        public String getRight_why() {
            return right_why;
        }

        public void setRight_why(String right_why) {
            this.right_why = right_why;
        }

        public int getQ_flag() {
            return q_flag;
        }

        public void setQ_flag(int q_flag) {
            this.q_flag = q_flag;
        }
    }

    /**
     * Same inner-class rule as Question: it is created via outer.new Option(). The two skip fields
     * hold plain ids, and nothing in this class resolves them to a Question or an Analysis.
     */
    public class Option extends BaseEntity {
        //o_id选项ID
        private int o_id;
        //o_flag 选项标记
        private String o_flag;
        //o_content 选项内容
        private String o_content;
        //o_score 选项分数
        private int o_score;
        //skip_q_id 选择后跳转的问题ID
        private int skip_q_id;
        //skip_a_id 选择后解析生成的AID
        private int skip_a_id;

        public int getO_id() {
            return o_id;
        }

        public void setO_id(int o_id) {
            this.o_id = o_id;
        }

        public String getO_flag() {
            return o_flag;
        }

        public void setO_flag(String o_flag) {
            this.o_flag = o_flag;
        }

        public String getO_content() {
            return o_content;
        }

        public void setO_content(String o_content) {
            this.o_content = o_content;
        }

        public int getO_score() {
            return o_score;
        }

        public void setO_score(int o_score) {
            this.o_score = o_score;
        }

        public int getSkip_q_id() {
            return skip_q_id;
        }

        public void setSkip_q_id(int skip_q_id) {
            this.skip_q_id = skip_q_id;
        }

        public int getSkip_a_id() {
            return skip_a_id;
        }

        public void setSkip_a_id(int skip_a_id) {
            this.skip_a_id = skip_a_id;
        }
    }

    /**
     * Also bound to an outer instance. top_limit and lower_limit are stored as given; nothing here
     * checks that lower_limit is at most top_limit, or picks an Analysis for a given score.
     */
    public class Analysis extends BaseEntity {
        private int top_limit;
        private int lower_limit;
        //a_id 解析ID
        private int a_id;
        //a_content 解析内容
        private String a_content;
        //a_content_pic 解析图片
        private String a_content_pic;
        private String a_content_pic_size;
        //score 所符合的解析区间
        private String score;

        public int getTop_limit() {
            return top_limit;
        }

        public void setTop_limit(int top_limit) {
            this.top_limit = top_limit;
        }

        public int getLower_limit() {
            return lower_limit;
        }

        public void setLower_limit(int lower_limit) {
            this.lower_limit = lower_limit;
        }

        public int getA_id() {
            return a_id;
        }

        public void setA_id(int a_id) {
            this.a_id = a_id;
        }

        public String getA_content() {
            return a_content;
        }

        public void setA_content(String a_content) {
            this.a_content = a_content;
        }

        public String getA_content_pic() {
            return a_content_pic;
        }

        public void setA_content_pic(String a_content_pic) {
            this.a_content_pic = a_content_pic;
        }

        public String getA_content_pic_size() {
            return a_content_pic_size;
        }

        public void setA_content_pic_size(String a_content_pic_size) {
            this.a_content_pic_size = a_content_pic_size;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        /**
         * Builds a one-line dump of the two bounds, the id and the three content fields; score is
         * not part of it.
         */
        @Override
        public String toString() {
            return "Analysis{" +
                    "top_limit=" + top_limit +
                    ", lower_limit=" + lower_limit +
                    ", a_id=" + a_id +
                    ", a_content='" + a_content + '\'' +
                    ", a_content_pic='" + a_content_pic + '\'' +
                    ", a_content_pic_size='" + a_content_pic_size + '\'' +
                    '}';
        }
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink_pic() {
        return link_pic;
    }

    public void setLink_pic(String link_pic) {
        this.link_pic = link_pic;
    }

    public String getLink_text() {
        return link_text;
    }

    public void setLink_text(String link_text) {
        this.link_text = link_text;
    }

    /**
     * Returns the live list, or null if it was never set, so callers need a null check before
     * iterating.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    /**
     * Same as getQuestions: the live list, or null when unset.
     */
    public List<Analysis> getAnalysis() {
        return analysis;
    }

    public void setAnalysis(List<Analysis> analysis) {
        this.analysis = analysis;
    }

    public String getLink_pic_size() {
        return link_pic_size;
    }

    public void setLink_pic_size(String link_pic_size) {
        this.link_pic_size = link_pic_size;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getSmall_pg_code() {
        return small_pg_code;
    }

    public void setSmall_pg_code(String small_pg_code) {
        this.small_pg_code = small_pg_code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
