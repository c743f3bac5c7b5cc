/*
 * Constant identifier strings kept as fields of an interface, grouped by the comments beside them.
 * Several families follow one pattern: a group id, a member id, and a Root, Parent and Children
 * triple for that family's tree. The Route, Mediate, Orchestrate and Transform families each have
 * a design-tree id, a service-tree id and a process id.
 */
package com.lorsalio.megaengine.common.key;

public interface Keys 
{
	//Global
	public final static String Key = "e66b2459-7f9a-45aa-ace6-c1b9639af532";	
	
	/**
	 * Key, Value and RefValue hold the same strings as NodeType.KEY, VALUE and REF_VALUE. String
	 * equality between the two classes therefore holds, even though they are separate constants.
	 */
	public final static String Value = "f70a4e92-2ebf-495f-8d6b-1594b6b569ad";
	public final static String RefValue = "91118435-6900-4286-8cc1-5cfbca33297d";
	
	//TBM_USERGROUP
	public final static String AccountGroup = "284221a8-9b86-46b8-90bc-311b5b00e72f";
	
	//TBM_USERROLE
	public final static String AccountRole = "7ae083fa-d8bd-409c-8f77-2835afb5b66b";
	
	//TBM_GROUP
	public final static String ServiceGroup = "6b0924f9-f549-4837-be95-a4306b89aac1";	

	//TBM_USER
	public final static String User = "aac4f667-ba1b-437b-b4f4-a1d762a0dc32";
	
	//TBM_USERTREE
	public final static String AccountTreeRoot = "14a485ed-bb16-456f-bbec-09a0c836ad0e";
	/**
	 * The account tree, like the authority, message, endpoint, certificate and custom trees below,
	 * uses three ids: one for the root, one for the parent and one for the children.
	 */
	public final static String AccountTreeParent = "816fa904-f6ea-47dd-9579-4ec38c0b6b89";
	public final static String AccountTreeChildren = "5749db5d-f154-40a7-9587-50c1b1115069";
	
	//TBM_AUTHGROUP
	public final static String AuthorityGroup = "8a89f74e-6101-4219-8417-72062c73750b";
	//TBM_AUTH
	public final static String Authority = "76757766-1388-4aa3-b71d-62a4528e6b03";
	//TBM_AUTHTREE
	public final static String AuthorityTreeRoot = "9b2ef21f-e6c9-49aa-9e6a-ba8fd938fa8b";
	public final static String AuthorityTreeParent = "c8cbc829-cb63-4066-aaf1-2dde27fb842c";
	public final static String AuthorityTreeChildren = "02c86a36-1d71-456f-8e53-021c9fef7ef4";

	
	/**
	 * Message constants keep the group, member and tree pattern and add a separate conditions id.
	 */
	public final static String MessageGroup = "57aeff86-4ff5-4af2-9a50-bd0c126a6aa6";	//TBM_GROUP
	public final static String Message = "5f004b85-73d3-4d12-96ba-201c08573d90";
	public final static String MessageConditions = "c050b51a-92d9-11e3-a60e-f0bf976041b4";

	public final static String MessageTreeRoot = "26b6df32-e490-47ba-b291-494d3d9188e2"; 		//TBM_AUTHTREE TYPE COLUMN
	public final static String MessageTreeParent =  "f5b8b163-16f1-4c47-adbb-121a6fa26993"; 
	public final static String MessageTreeChildren = "d192b170-5edf-4f50-9fde-01827dca4f36";
	
	/**
	 * Besides its group and member ids, the endpoint family adds a role id, as the account family
	 * does with AccountRole.
	 */
	public final static String EndpointGroup = "4d238651-0c6b-42c2-ac45-9e68e8fd1b3c";		//TBM_GROUP
	public final static String Endpoint = "c7fda0e3-d0c5-482a-9829-847cc0fea2c8";
	public final static String EndpointRole = "26a9356b-40fc-4686-a22f-979dcf95f8f4";
	
	public final static String EndpointTreeRoot = "92041271-0dc9-4cf1-a1c8-b52095b5a352";	// TBM_ADPTTREE TYPE COLUMN
	public final static String EndpointTreeParent = "672252db-8d7b-4842-b74b-83e0254165b9";
	public final static String EndpointTreeChildren = "9decef04-9d35-440d-aba6-9876c3768349";
	
	public final static String RouteDesignTree = "1957dd1e-3dad-43cd-b2f9-a64aa7c3de6e";	//TBM_SVCTREE DSGN
	public final static String RouteServiceTree = "472930e8-58ea-42a3-ac60-f9083c09a9ae"; //TBM_SVCTREE SERV
	
	/**
	 * RouteProcess completes the route family. Mediate, Orchestrate and Transform repeat the same
	 * design, service and process layout.
	 */
	public final static String RouteProcess = "871a7f46-a766-4cd7-8d22-775da3338084";
	
	public final static String MediateDesignTree = "d61b0f02-43bf-4172-9727-b732118d39ac";	//TBM_SVCTREE DSGN	
	public final static String MediateServiceTree = "7354641b-a088-44df-9432-77dabe30b5d0";	//TBM_SVCTREE SERV
	public final static String MediateProcess = "04cee09a-0905-4761-bf4d-4fda6a136013";
	
	public final static String OrchestrateDesignTree = "2cf85e10-293e-4343-b698-f1abd46a09e7";	//TBM_SVCTREE DSGN
	public final static String OrchestrateServiceTree = "79ea077f-09af-49db-9f02-5f7d0959889a"; 	//TBM_SVCTREE SERV
	public final static String OrchestrateProcess = "8fe33da7-827b-4e22-b005-f82ed9b36615";
	
	public final static String TransformDesignTree = "118b5d71-4527-4cdb-8881-8a92fa1cec4d";	//TBM_SVCTREE DSGN
	public final static String TransformServiceTree = "c57cb71c-6892-4d32-8903-83740a4438d5";	//TBM_SVCTREE SERV
	public final static String TransformProcess = "9a90db77-83bf-4bfc-a93c-958b0fa3f415";
	
	//STATISTICS
	public final static String CustomStatisticsConditions = "e593864d-30e5-4c3b-bbb1-03fe7d8582f0";
	
	//System Reserve terms
	public final static String UserTopology = "d6005e22-671f-4dda-80ff-d507c25d5602";
	/**
	 * UserTopology and LastWrittenStatisticsMillis are grouped under system reserve terms, apart
	 * from the entity families.
	 */
	public final static String LastWrittenStatisticsMillis = "98648ef4-b4a4-11e3-a292-f0bf976041b4";
	
	//CERTIFICATE
	public final static String CertificateGroup = "3de003ac-bec6-11e3-a59e-f0bf976041b4";	//TBM_GROUP
	public final static String Certificate = "3de003ad-bec6-11e3-a59e-f0bf976041b4";			// getCertificateTree serviceGroupId
	
	/**
	 * The certificate tree ids form the same three-part set as the other trees.
	 */
	public final static String CertificateTreeRoot = "3de003ae-bec6-11e3-a59e-f0bf976041b4";	//TBM_REPOTREE TYPE_CD
	public final static String CertificateTreeParent = "3de003af-bec6-11e3-a59e-f0bf976041b4";
	public final static String CertificateTreeChildren = "3de003b0-bec6-11e3-a59e-f0bf976041b4";

	
	
	//CUSTOM
	public final static String CustomGroup = "a04165d7-02c0-4823-b7a5-a8bf21660279";
	/**
	 * CustomView takes the place of a member id in the custom family. Its tree ids follow.
	 */
	public final static String CustomView = "0653f03c-0447-4503-a2e9-ef929abd2aaa";
	//TBM_CUSTOMETREE(VIEW)
    public final static String CustomTreeRoot = "ccf47c96-b80a-4ab0-8b23-87da86e25dc1";	//TBM_VIEWTREE TYPE_CD			
    public final static String CustomTreeParent = "4f2c12de-d519-4470-8311-c8841303c280";
    public final static String CustomTreeChildren = "837c98f7-3083-4e85-a28b-f2875368e8ac";

    //ENDPOINT DETAIL CODE
    //IF DTL CODE
    public final static String IF_SendMethodCd = "6e52b4c3-ce53-11e6-b338-5bde9527c7c7";
    /**
     * Five endpoint detail code ids: send method, interval, send type, send content type and
     * status.
     */
    public final static String IF_IntervalCd = "8a964517-ce53-11e6-af81-a3996783d51f";
    public final static String IF_SendTypeCd = "8a964518-ce53-11e6-af81-a3996783d51f";
    public final static String IF_SendContentType = "8a964519-ce53-11e6-af81-a3996783d51f";
    public final static String IF_Status = "8a96451a-ce53-11e6-af81-a3996783d51f";
}
