/*
 * Starts background loads for job pages: a single job offer shown in a dialog, a list of job
 * sections, and a list of offers within one section. Each builds a ComplicatedWork from a
 * SmartDownloadAndParce request and a progress dialog, then executes it. The two list views pass
 * themselves as the client that receives the parsed DigestPage. Values given to setParam are kept
 * in savedParams, and update reads them back when building the request.
 */
package com.norradex.inforino.views;

import com.norradex.inforino.Cash;
import com.norradex.inforino.ComplicatedWork;
import com.norradex.inforino.DataTypes;
import com.norradex.inforino.ExternalTasks;
import com.norradex.inforino.MyDialogs;

public class Job {
    /**
     * Each constant carries a type code that requests send as a decimal string through getType.
     */
    public static enum JobParam{
        lookingForJob(1), lookingForEmployers(2);
        int type;
        JobParam(int _type){
            type = _type;
            // Any code outside 1..2 is clamped to 1; both declared constants already lie in range.
            if(type < 1 || type > 2)type = 1;
        }
        public String getType(){
            return Integer.toString(type);
        }
        public static JobParam fromString(String param){
            // Only "1" maps to lookingForJob; any other string, "2" included, gives
            // lookingForEmployers, and a null param throws NullPointerException.
            return param.equals("1") ? lookingForJob : lookingForEmployers;
        }
    }
    /**
     * Requests one offer by the param's type code and cvId. An "OK" status opens a JobOfferDialog
     * with the offer, any other status shows the server message as a warning, and a failed load
     * shows the error dialog.
     */
    public static void ShowJobOfferById(JobParam jobParam, String cvId){
        new ComplicatedWork(
            new ExternalTasks.SmartDownloadAndParce<>(Cash.ResourceTypes.jobOfferByID, DataTypes.JobPage.JobOffer.class,jobParam.getType(), cvId),
            new ComplicatedWork.ExchangerClient<DataTypes.JobPage.JobOffer>(){
                @Override
                public void OnFail() {
                    MyViewBase.showErrorDialog(null);
                }

                @Override
                public void OnSuccess(DataTypes.JobPage.JobOffer result) {
                   if(result.status != null && result.status.equals("OK")){
                        new MyDialogs.JobOfferDialog().setOffer(result).show();
                   }else
                        MyViewBase.showWarningDialog(result.message);

                }}, MyViewBase.getProgressDialog(null, null)).execute();
    }
    public static class JobsSectionView extends DataTypes.DigestPage.DefaultDigestView{
        public JobsSectionView setParam(JobParam _param){
            // Enum constants compare by reference, so the view is marked for refresh only when the
            // section type changes; repeating the same value leaves the refresh mode as it was.
            if(savedParams != _param){
                savedParams = _param;
                setRefreshMode(MyViewBase.RefreshMode.refresh);
            }
            return this;
        }
        @Override
        public void update(MyViewBase.RefreshMode mode) {
            // savedParams must already hold a JobParam from setParam; the cast and getType fail
            // otherwise.
            new ComplicatedWork(
                new ExternalTasks.SmartDownloadAndParce<>(Cash.ResourceTypes.jobSectionList, DataTypes.DigestPage.class,((JobParam)savedParams).getType()).setCacheUsing(mode),
                this, MyViewBase.getProgressDialog(null, null)
            ).execute();
        }
    }
    public static class JobOffersListView extends DataTypes.DigestPage.DefaultDigestView{
        /**
         * Pairs the section type with the section string so savedParams can hold both as one
         * object.
         */
        private static class JobParams{
            JobParam jobParam;
            String cVSection;

            public JobParams(JobParam _jobParam, String _cVSection) {
                jobParam = _jobParam;
                cVSection = _cVSection;
            }
        }
        public JobOffersListView setParam(JobParam _jp, String _cVSection){
            // A new JobParams replaces the stored one only when the type or section differs; the
            // stored section must be non-null, since equals is called on it.
            if(savedParams == null)
                savedParams = new JobParams(_jp, _cVSection);
            else{
                JobParams jp = (JobParams)(savedParams);
                if(jp.jobParam != _jp || !jp.cVSection.equals(_cVSection))
                    savedParams = new JobParams(_jp, _cVSection);
            }
            // Unlike JobsSectionView, the refresh mode is set on every call, even when the
            // parameters are unchanged.
            setRefreshMode(MyViewBase.RefreshMode.refresh);
            return this;
        }

        @Override
        public void update(MyViewBase.RefreshMode mode) {
            // Requires setParam to have run first, so savedParams is a JobParams.
            JobParams jp = (JobParams)(savedParams);
            new ComplicatedWork(
                new ExternalTasks.SmartDownloadAndParce<>(Cash.ResourceTypes.jobOffersList, DataTypes.DigestPage.class,jp.jobParam.getType(), jp.cVSection).setCacheUsing(mode),
                this, MyViewBase.getProgressDialog(null, null)
            ).execute();
        }
    }
}
