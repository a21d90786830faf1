/*
 * Loads project, region and combined project-region trees for the device list and publishes them
 * through LiveData holders that are created lazily. Each load method either builds a tree from the
 * device context's cached lists or starts a request. In the request case it registers a callback
 * with observeAppEvent under the request id and forwards every event to the VMSResponse it
 * returns. On a success event it rebuilds the tree and publishes it. loadProjectRegionTree keeps
 * its tree in projectRegionTree, so later events of the same request patch that object in place.
 * The combined-tree and node loads pass their request ids to, and store them in, the shared
 * PreviewProducer instance.
 */
package com.jaltatia.vms.ui.devicelist.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.jaltatia.vms.bean.TPProjectRegionTree;
import com.jaltatia.vms.bean.TPProjectTree;
import com.jaltatia.vms.bean.TPRegionTree;
import com.jaltatia.vms.bean.TPTree;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSProject;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.core.TPRequestCallback;
import com.jaltatia.vms.core.VMSResponse;
import com.jaltatia.vms.producer.PreviewProducer;

import app.viewmodel.AppEventViewModel;

import java.util.ArrayList;

public class DeviceListTreeViewModel extends AppEventViewModel {
    MutableLiveData<TPTree> treeLiveData;
    MutableLiveData<TPProjectTree> projectTreeLiveData;
    MutableLiveData<TPRegionTree> regionTreeLiveData;
    MutableLiveData<VMSRegion> regionLiveData;
    MutableLiveData<VMSProjectRegion> projectRegionLiveData;
    /**
     * Set to the id of the first root project region when a 257 event delivers the full list, and
     * pushed to the account context at the same time.
     */
    private String currentProjectId;
    /**
     * Built on the 257 event of loadProjectRegionTree. The 264, 520 and -1 events then mutate and
     * republish this same object, so they expect the 257 event to have come first.
     */
    private TPProjectRegionTree projectRegionTree;
    /**
     * Like the other LiveData getters here, it creates the holder on first use, so the load
     * callbacks and the observers share one instance.
     */
    public MutableLiveData<VMSProjectRegion> getProjectRegionLiveData() {
        if (projectRegionLiveData==null){
            projectRegionLiveData=new MutableLiveData<>();
        }
        return projectRegionLiveData;
    }

    public MutableLiveData<VMSRegion> getRegionLiveData(){
        if (regionLiveData==null){
            regionLiveData=new MutableLiveData<>();
        }
        return regionLiveData;
    }

    /**
     * Returns true when there is no current account info, when the account's ID flag is set, when
     * the role name equals the fixed string, or when the role type is 1. A missing account
     * therefore counts as a super account.
     */
    public boolean isSuperAccount() {
        UserBean userBean = getAccountContext().getCurrentAccountInfo();
        return userBean == null || userBean.isTplinkID() || "超级管理员".equals(userBean.getRoleName()) || 1 == userBean.getRoleType();
    }

    public MutableLiveData<TPTree> getTreeLiveData() {
        if (treeLiveData == null) {
            treeLiveData = new MutableLiveData<>();
        }
        return treeLiveData;
    }
    public MutableLiveData<TPProjectTree> getProjectTreeLiveData(){
        if (projectTreeLiveData==null){
            projectTreeLiveData=new MutableLiveData<>();
        }
        return projectTreeLiveData;
    }
    public MutableLiveData<TPRegionTree> getRegionTreeLiveData(){
        if (regionTreeLiveData==null){
            regionTreeLiveData=new MutableLiveData<>();
        }
        return regionTreeLiveData;
    }

    public ArrayList<VMSProjectRegion> getRootProjectRegionList() {
        return appContext.getDevContext().getRootProjectRegionList();
    }
    /**
     * With useCache set and a non-empty cached project list, it publishes the tree synchronously
     * and sets an event with default fields on the response. Otherwise it requests the list. The
     * callback posts every event and rebuilds the tree on param0 0 with param1 16. It returns true
     * on that event or on any nonzero param0, and false for other success events, so it keeps
     * receiving them.
     */
    public VMSResponse loadProjectTree(boolean useCache) {
        VMSResponse tpResponse = new VMSResponse();

        // Serve the cached project list when it is allowed and present
        if (useCache) {
            ArrayList<VMSProject> projectArrayList = getDevContext().getRootProjectList();
            if (projectArrayList != null && projectArrayList.size()>0){
                TPProjectTree tpProjectTree=new TPProjectTree(getDevContext().getRootProjectList());
                getProjectTreeLiveData().setValue(tpProjectTree);
                VMSAppEvent event=new VMSAppEvent();
                tpResponse.setValue(event);
                return tpResponse;
            }
        }
        // The returned id ties the events passed to the callback to this request.
        int reqId = getDevContext().reqLoadProjectList();
        observeAppEvent(reqId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                tpResponse.postValue(event);
                if (event.param0==0){
                    if (event.param1==16){
                        // Reads the cached list again, which the finished request has just
                        // refreshed.
                        TPProjectTree tpProjectTree=new TPProjectTree(getDevContext().getRootProjectList());
                        getProjectTreeLiveData().setValue(tpProjectTree);
                        return true;
                    }
                }else {
                    return true;
                }
                return false;
            }
        });
    return tpResponse;
    }
    /**
     * Same cache-or-request pattern as loadProjectTree. On the cache path the response is returned
     * without a value and only the region tree LiveData changes. When nbs is set, both paths
     * narrow the list with filterRegionsByNbs before building the tree.
     */
    public VMSResponse loadRegionTree(final String projectId, boolean useCache, final boolean nbs) {
        final VMSResponse tpResponse = new VMSResponse();
        // Serve the cached region list when it is allowed and present
        if (useCache) {
            ArrayList<VMSRegion> regionArrayList = getDevContext().getRootRegionListForDeviceAdd(projectId);
            if (regionArrayList != null&&regionArrayList.size()>0){
                if (nbs){
                    regionArrayList=filterRegionsByNbs(regionArrayList, projectId);
                }
                TPRegionTree tpRegionTree=new TPRegionTree(projectId,"",regionArrayList);
                getRegionTreeLiveData().setValue(tpRegionTree);
                return tpResponse;
            }
        }
        int reqid = getDevContext().reqLoadRegionListForDeviceAdd(projectId);
        observeAppEvent(reqid, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                tpResponse.postValue(event);
                if (event.param0==0){
                    if (event.param1==16){
                        // Re-reads the list after the request completes, so the published tree
                        // reflects the loaded data.
                        ArrayList<VMSRegion> regionArrayList = getDevContext().getRootRegionListForDeviceAdd(projectId);
                        if (nbs){
                        regionArrayList=    filterRegionsByNbs(regionArrayList, projectId);

                        }
                        TPRegionTree tpRegionTree=new TPRegionTree(projectId,"",regionArrayList);
                        getRegionTreeLiveData().setValue(tpRegionTree);
                        return true;
                    }
                }else {
                    return true;
                }



                return false;
            }
        });
        return  tpResponse;
    }

    /**
     * Admin accounts get the same list instance back, unfiltered. For other accounts, regions are
     * kept in their original order when their ID appears in the project's NBS list, and a null NBS
     * list yields an empty result. Example: regions A, B, C with an NBS list of C, A gives A, C.
     */
    private ArrayList<VMSRegion> filterRegionsByNbs(ArrayList<VMSRegion> regions, String projectId) {
        if (getAccountContext().IsAdminAccount()){
            //如果是超级管理员，返回原数组
            return regions;
        }
        ArrayList<VMSRegion> regionsNew =new ArrayList<>();
        ArrayList<String> nbsRegionsID = appContext.getNBSRegionList(projectId);
        for (VMSRegion r : regions) {
            //如果nbsRegionsID不为空并且包含该区域的ID，则添加该区域到新数据中
            if (nbsRegionsID != null && nbsRegionsID.contains(r.getID())) {
                regionsNew.add(r);
            }
        }
        return regionsNew;
    }

    /**
     * When forceReload is false and cached project regions exist, it builds and publishes the tree
     * with device counts. It then sets the same param0 0 and param1 -1 pair that ends a live
     * request. This cached tree is not stored in projectRegionTree.
     */
    public VMSResponse loadProjectRegionTree(boolean self, final boolean forceReload) {
        final VMSResponse tpResponse = new VMSResponse();
        if (!forceReload){
            ArrayList<VMSProjectRegion> projectRegionArrayList = appContext.getDevContext().getRootProjectRegionList();
            if (projectRegionArrayList != null&&projectRegionArrayList.size()>0){
               TPTree<VMSProjectRegion> tpProjectRegionTree= new TPProjectRegionTree(projectRegionArrayList);
                tpProjectRegionTree.updateDeviceNum();
                getTreeLiveData().setValue(tpProjectRegionTree);
                VMSAppEvent event=new VMSAppEvent();
                event.param0 = 0;
                event.param1 = -1;
                tpResponse.setValue(event);
                return tpResponse;
            }
        }

        // The local-cloud flag is sent as 1 when not logged in to the public cloud, and as 0
        // otherwise.
        Boolean fromLocalCloud = !appContext.isPublicCloudLogin();
        // Hands the previous request id from PreviewProducer to the new request, then stores the
        // new id so the next call passes this one on.
        int reqid = appContext.getDevContext().reqAllProjectRegion("", 1, PreviewProducer.Companion.getInstance().getLastReqID(), fromLocalCloud ? 1 : 0, self, forceReload);
        PreviewProducer.Companion.getInstance().setLastReqID(reqid);
        observeAppEvent(reqid, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                tpResponse.postValue(event);
                if (event.param0 == 0) {
                    // A 257 event rebuilds the whole tree from the refreshed cached list, and its
                    // first element becomes the current project.
                    if (event.param1 == 257) {
                        ArrayList<VMSProjectRegion> list = appContext.getDevContext().getRootProjectRegionList();
                        projectRegionTree = new TPProjectRegionTree(list);
                        if (list != null && list.size() > 0) {
                            currentProjectId = list.get(0).getID();
                            getAccountContext().setCurrentProjectInfo(currentProjectId, list.get(0).getPath());
                        }
                        getTreeLiveData().setValue(projectRegionTree);
                    } else if (event.param1 == 264) {
                        // The buffer holds a project region id, decoded with the platform default
                        // charset. When the region is found, a region tree is built from its
                        // children and its node is replaced at level 1. The tree is republished
                        // even when nothing was found.
                        VMSProjectRegion projectRegion = appContext.getDevContext().getProjectRegionByID(new String(event.buffer));
                        if (projectRegion != null) {
                            TPRegionTree regionTree = new TPRegionTree(projectRegion.getID(), projectRegion.getName(), projectRegion.getChildRegion());
                            projectRegion.setRegionTree(regionTree);
                            projectRegionTree.updateNode(projectRegion, 1);
                        }
                        getTreeLiveData().setValue(projectRegionTree);
                    } else if (event.param1 == 520) {
                        // A 520 event updates one region at level 2. It returns false, and changes
                        // nothing, when the region's project is not in the tree, the project has
                        // no region tree, or the region id is not in that tree.
                        VMSRegion region = appContext.getDevContext().getUpdateRegion(new String(event.buffer));
                        if (region != null) {
                            if (projectRegionTree.findNodeByID(region.getProjectID(), 1) == null) {
                                return false;
                            }
                            VMSProjectRegion projectRegion = projectRegionTree.findNodeByID(region.getProjectID(), 1);
                            if (projectRegion == null) {
                                return false;
                            }else if (projectRegion.getRegionTree()==null){
                                return false;
                            }
                            if (projectRegion.getRegionTree().findNodeByID(new String(event.buffer), 2) == null) {
                                return false;
                            }
                            if (projectRegion.getRegionTree().findNodeByID(new String(event.buffer), 2) == null) {
                                return false;
                            }
                            projectRegion.getRegionTree().updateNode(region, 2);
                            getTreeLiveData().setValue(projectRegionTree);
                        }

                    } else if (event.param1 == -1) {
                        // Last event of the request: refresh the counts and stop listening
                        projectRegionTree.updateDeviceNum();
                        getTreeLiveData().setValue(projectRegionTree);
                        return true;
                    }
                    // Other success codes change nothing and keep the callback registered; events
                    // with a nonzero param0 also return false below.
                    return false;
                }
                return false;
            }
        });
        return tpResponse;
    }

    /**
     * Requests a refresh of one node, chaining the last node request id through PreviewProducer.
     * The callback always returns true after handling the first event. On success it publishes the
     * region for itemType 512 or the project region for 256, each looked up by id. Other item
     * types, and failures, reach only the response.
     */
    public VMSResponse loadProjectRegionNode(final String id,final int itemType) {
        final VMSResponse tpResponse=new VMSResponse();
        int reqID = getDevContext().reqLoadProjectRegionNode(id, itemType, PreviewProducer.Companion.getInstance().getLastReqNodeID());
        PreviewProducer.Companion.getInstance().setLastReqNodeID(reqID);
        observeAppEvent(reqID, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                tpResponse.postValue(event);
                if (event.param0 == 0){
                    if (itemType==512){
                        VMSRegion region = getDevContext().getUpdateRegion(id);
                        getRegionLiveData().setValue(region);
                    }else if (itemType==256){
                        VMSProjectRegion projectRegion = getDevContext().getProjectRegionByID(id);
                        getProjectRegionLiveData().setValue(projectRegion);
                    }

                }
                return true;
            }
        });
        return tpResponse;
    }

    /**
     * A null region is ignored. Otherwise the account context gets the region's origin name and
     * path, not its id.
     */
    public void setCurrentRegion(VMSRegion region) {
        if (region != null) {
            getAccountContext().setCurrentRegionInfo(region.getOriginName(), region.getPath());
        }
    }
}
