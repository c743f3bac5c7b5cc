package com.lorsalio.megaengine.util.net;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

class MainFrame extends Frame implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private Dimension dimen;
	private Dimension dimen1;
	private int xpos;
	private int ypos;
	
	private Label lbConnectedNodes = new Label("  <접속한 노드들>");
	private Button btStart = new Button("시작");
	private Button btStop = new Button("중단");
	private Button btExit = new Button("종료");
	private List listConnectedNodes = new List();
	private ServerThread st;
	
	private Timer timer;
	
	private MulticastSocket recvSocket; // 멀티케스트 수신 소켓
	private DatagramPacket recvPacket;  // 멀티케스트 수신 패킷
	
	private String msg;
	private String list;

	public MainFrame() {
		super("Find Nodes v1.0");
		
		// initialize
		init();
		// client() returns only if the socket cannot be set up; otherwise the constructor stays in
		// the receive loop after the frame is shown.
		start();
		
		setSize(300, 300); // 프레임 크기
		dimen = Toolkit.getDefaultToolkit().getScreenSize();
		dimen1 = getSize();
		// Centres the frame; a 1920x1080 screen with a 300x300 frame gives (810, 390).
		xpos = (int) (dimen.getWidth() / 2 - dimen1.getWidth() / 2);
		ypos = (int) (dimen.getHeight() / 2 - dimen1.getHeight() / 2);
		setLocation(xpos, ypos);
		
		setVisible(true);
		
		// set the server, timer initially
		st = null;
		timer = null;
		// 리스트에 키보드 포커스 제거함
		listConnectedNodes.setFocusable(false);
		// 멀티캐스트 수신
		client();
	}

	public void client(){
		String senderAddress = new String();
		// initialize the socket
		try {
			recvSocket = new MulticastSocket(28000);
			recvSocket.joinGroup(InetAddress.getByName("234.0.0.1"));
		} catch(IOException ioe) {
			ioe.printStackTrace();
			return;
		}
		
		// receive loop
		while(true){
			 // receive message
			byte by[] = new byte[65508] ;         // 프로토콜에 의해 달라질 수 있다.
            recvPacket = new DatagramPacket(by, by.length);
            try {
				recvSocket.receive(recvPacket);
			} catch (IOException e) {
				continue;
			}
            
            // sender's ip and message
            InetAddress ia = recvPacket.getAddress();
            // trim also strips the zero padding of the unused buffer, since NUL is below space.
            msg = new String(recvPacket.getData()).trim();
            // get ip
            senderAddress = ia.getHostAddress();
            // msg = account name : network address
            msg = msg + " : " + senderAddress;
            
            if (list == null || list == "") {
            	list = msg;
            } else {
            	// Repeats are dropped by a substring check; list is only ever appended to, and the
            	// timer redraws the widget from it.
            	if (("\n" + list + "\n").indexOf("\n" + msg + "\n") == -1) {
            		list = list + "\n" + msg;
            	}
            }
		}
	}
	
	public void init() {
		setLayout(new GridLayout(1, 2, 5, 5));
		// panel contents
		Panel p = new Panel(new BorderLayout(5, 5));
		p.add("North", lbConnectedNodes);
		p.add("Center", listConnectedNodes);

		Panel p2 = new Panel(new GridLayout(1, 3, 5, 5));
		p2.add(btStart);
		p2.add(btStop);
		p2.add(btExit);
		p.add("South", p2);
		
		add(p);
	}

	public void start(){
		// set button listener
		btStart.addActionListener(this);
		btStop.addActionListener(this);
		btExit.addActionListener(this);
	}
	
	public class WorkTimer extends TimerTask {
		@Override
		public void run(){
			// Runs on the Timer thread, first after 1 s and then every 3 s, rebuilding the widget
			// one line per entry.
			if (list != null) {
				listConnectedNodes.removeAll();
				
				StringTokenizer stok;
				// 수신한 텍스트에 대해 개행(\n) 단위로 분할해서 삽입
				stok = new StringTokenizer(list, "\n");
				while (stok.hasMoreTokens())
					listConnectedNodes.add(stok.nextToken());
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btStart) {
			// initialize server and timer
			if (st == null) {
				st = new ServerThread();
				st.setDaemon(false);
				timer = new Timer();
				WorkTimer wt = new WorkTimer();
				timer.schedule(wt, 1000, 3000);
			}
					
			// set value
			st.setMsg(System.getProperty("user.name")); // account name
			// start 
			if (st.getState() == Thread.State.NEW) st.start();
		} else if (e.getSource() == btStop) {
			// Does nothing unless Start was pressed since the last Stop; otherwise st and timer are null here.
			if (st == null) return;
			st.interrupt();
			st = null;
			timer.cancel();
			timer = null;
			listConnectedNodes.removeAll();
		} else if (e.getSource() == btExit) {
			System.exit(0);
		}
	} 
} // MainFrame
